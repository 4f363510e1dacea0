package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * One answer option of a quiz question. _O and _R start as "" and index starts at 0.
 */
public class OptionsVO implements Serializable {

	public int index;
	public String _O ="";
	public String _R="";
	
	/**
	 * @return  index
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @return  _O
	 */
	public String get_O() {
		return _O;
	}

	/**
	 * @return  _R
	 */
	public String get_R() {
		return _R;
	}
	/**
	 * @param index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * @param s _O to set
	 */
	public void set_O(String s) {
		_O = s;
	}

	/**
	 * @param s _R to set
	 */
	public void set_R(String s) {
		_R = s;
	}
		
	
}
