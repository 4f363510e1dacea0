/*
 * Holds one grid row as a value string and an answer string, both empty until set.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class GridRowVO implements Serializable{

	public String value = "";
	public String answer = "";


	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}


}
