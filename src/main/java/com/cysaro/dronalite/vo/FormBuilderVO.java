/*
 * Describes one form or quiz control: its type and labels, whether it is required, its options and
 * grid rows, and the answer state collected for it. All state is public, and each accessor reads
 * or writes one field directly, so both routes change the same data. The lists and the answer map
 * start empty rather than null. Their getters return the stored objects themselves, so callers can
 * fill them in place.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FormBuilderVO implements Serializable{	
	
	public String type= "";
	public String cid = "";
	public String header = "";
	public String place_holder = "";
	public String help_text = "";
	public String tooltip_text = "";
	public String subAns = "";
	public String include_other_text = "";
	/**
	 * A new control counts as required until setRequired(false).
	 */
	public boolean required = true;
	/**
	 * include_other starts false, but notApplicable starts true.
	 */
	public boolean include_other = false , notApplicable = true;
	
	/**
	 * Kept apart from option_list; nothing here checks that correct options appear in option_list.
	 */
	public ArrayList<OptionsVO> correctOptionList = new ArrayList<OptionsVO>();
	public ArrayList<OptionsVO> option_list = new ArrayList<OptionsVO>();
	/**
	 * Holds selected positions as Integer objects; it is a separate list from
	 * selected_Index_To_Show, and nothing here keeps the two in step.
	 */
	public ArrayList<Integer> selected_index = new ArrayList<Integer>();
	public ArrayList<GridRowVO> row = new ArrayList<GridRowVO>();
	
	/**
	 * One answer per Integer key, since a HashMap put with an existing key replaces the old
	 * answer.
	 */
	public HashMap<Integer, String> answerMap = new HashMap<Integer, String>();
	public ArrayList<Integer> selected_Index_To_Show = new ArrayList<Integer>();
	
	public HashMap<Integer, String> getAnswerMap() {
		return answerMap;
	}

	public void setAnswerMap(HashMap<Integer, String> answerMap) {
		this.answerMap = answerMap;
	}

	public String getCid(){
		return cid;
	}
	
	public void setCid(String cid){
		this.cid = cid;
	}
	
	public String getType(){
		return type;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	
	public String getHeader(){
		return header;
	}
	
	public void setHeader(String header){
		this.header = header;
	}
	
	public String getPlace_holder(){
		return place_holder;
	}
	
	public void setPlace_holder(String place_holder){
		this.place_holder = place_holder;
	}
	
	
	public String getHelp_text(){
		return help_text;
	}
	
	public void setHelp_text(String help_text){
		this.help_text = help_text;
	}
	
	public String getTooltip_text(){
		return tooltip_text;
	}
	
	public void setTooltip_text(String tooltip_text){
		this.tooltip_text = tooltip_text;
	}
	
	public boolean isRequired(){
		return required;
	}
	
	public void setRequired(boolean required){
		this.required = required;
	}
	
	public String getSubAns(){
		return subAns;
	}
	
	public void setSubAns(String subAns){
		this.subAns = subAns;
	}
	
	
	public boolean isInclude_other(){
		return include_other;
	}
	
	public void setInclude_other(boolean include_other){
		this.include_other = include_other;
	}
	
	
	
	public String getInclude_other_text(){
		return include_other_text;
	}
	
	public void setInclude_other_text(String include_other_text){
		this.include_other_text = include_other_text;
	}
	
	
	public ArrayList<GridRowVO> getRow() {
		return row;
	}

	public void setRow(ArrayList<GridRowVO> row) {
		this.row = row;
	}

	public ArrayList<OptionsVO> getOption_list() {
		return option_list;
	}

	public void setOption_list(ArrayList<OptionsVO> option_list) {
		this.option_list = option_list;
	}

	public ArrayList<Integer> getSelected_index() {
		return selected_index;
	}

	public void setSelected_index(ArrayList<Integer> selected_index) {
		this.selected_index = selected_index;
	}
	


	public ArrayList<OptionsVO> getCorrectOptionList() {
		return correctOptionList;
	}

	public void setCorrectOptionList(ArrayList<OptionsVO> correctOptionList) {
		this.correctOptionList = correctOptionList;
	}

	
	
	public ArrayList<Integer> getSelected_Index_To_Show() {
		return selected_Index_To_Show;
	}

	public void setSelected_Index_To_Show(ArrayList<Integer> selected_Index_To_Show) {
		this.selected_Index_To_Show = selected_Index_To_Show;
	}

	public boolean isNotApplicable() {
		return notApplicable;
	}

	public void setNotApplicable(boolean notApplicable) {
		this.notApplicable = notApplicable;
	}
	
}
