/*
 * Keeps AcessVO records in a HashMap keyed by String, and setMap replaces the whole map.
 */
package com.cysaro.dronalite.vo;

import java.util.HashMap;

public class PendingAccessVO {
	public HashMap<String, AcessVO> map=new HashMap<>();

	public HashMap<String, AcessVO> getMap() {
		return map;
	}

	public void setMap(HashMap<String, AcessVO> map) {
		this.map = map;
	}
	
	
}
