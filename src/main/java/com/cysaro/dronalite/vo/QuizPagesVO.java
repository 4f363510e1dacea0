package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One quiz question. It is Serializable together with OptionsVO and its lists and map. id and
 * qnImageUrl start as null, while qType, question and subAns start as "".
 */
public class QuizPagesVO implements Serializable {

	public int index;
	public String id,qType="";
	public String question ="";
	public String subAns="";
	public String qnImageUrl;
	/**
	 * On an ArrayList<Integer>, remove(2) removes the item at position 2, not the value 2. Use
	 * remove(Integer.valueOf(2)) to remove a value.
	 */
	public ArrayList<Integer>anslist=new ArrayList<>();
	public ArrayList<OptionsVO>correctOptionList,optionList;
	public HashMap<Integer, String> answerMap=new HashMap<>();
	/**
	 * Holds Integer values, so the same remove(int) versus remove(Object) rule applies.
	 */
	public ArrayList<Integer> selected_Index_To_Show=new ArrayList<>();

    /**
     * These two lists are filled in here, so every collection on a new instance is empty rather
     * than null.
     */
    public QuizPagesVO() {
        correctOptionList= new ArrayList<>();
        optionList= new ArrayList<>();
    }

    /**
	 * @return  anslist
	 */
	public ArrayList<Integer> getAnslist() {
		return anslist;
	}
	/**
	 * @return  answerMap
	 */
	public HashMap<Integer, String> getAnswerMap() {
		return answerMap;
	}
	/**
	 * @return  correctOptionList
	 */
	public ArrayList<OptionsVO> getCorrectOptionList()
	{
		return correctOptionList;
	}
	/**
	 * @return  id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return  index
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @return  optionList
	 */
	public ArrayList<OptionsVO> getOptionList() {
		return optionList;
	}
	/**
	 * @return  qnImageUrl
	 */
	public String getQnurl() {
		return qnImageUrl;
	}
	/**
	 * @return  question
	 */
	public String getQuestion() {
		return question;
	}
	/**
	 * @return  selected_Index_To_Show
	 */
	public ArrayList<Integer> getSelected_Index_To_Show() {
		return selected_Index_To_Show;
	}
	/**
	 * @return  subAns
	 */
	public String getSubAns() {
		return subAns;
	}
	/**
	 * @return  qType
	 */
	public String getqType() {
		return qType;
	}
	/**
	 * @param anslist to set
	 */
	public void setAnslist(ArrayList<Integer> anslist) {
		// The setters store the given collection without copying. Passing null replaces the empty
		// default.
		this.anslist = anslist;
	}
	/**
	 * @param answerMap to set
	 */
	public void setAnswerMap(HashMap<Integer, String> answerMap) {
		this.answerMap = answerMap;
	}
	/**
	 * @param correctOptionList to set
	 */
	public void setCorrectOptionList(ArrayList<OptionsVO> correctOptionList) {
		this.correctOptionList = correctOptionList;
	}
	/**
	 * @param id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @param index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * @param optionList to set
	 */
	public void setOptionList(ArrayList<OptionsVO> optionList) {
		this.optionList = optionList;
	}
	/**
	 * @param qnImageUrl to set
	 */
	public void setQnurl(String qnImageUrl) {
		this.qnImageUrl = qnImageUrl;
	}
	/**
	 * @param question to set
	 */
	public void setQuestion(String question) {
		this.question = question;
	}
	/**
	 * @param selected_Index_To_Show to set
	 */
	public void setSelected_Index_To_Show(ArrayList<Integer> selected_Index_To_Show) {
		this.selected_Index_To_Show = selected_Index_To_Show;
	}
	/**
	 * @param subAns to set
	 */
	public void setSubAns(String subAns) {
		this.subAns = subAns;
	}
	/**
	 * @param qType to set
	 */
	public void setqType(String qType) {
		this.qType = qType;
	}


}
