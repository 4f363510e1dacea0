/*
 * Represents a named group of users as a SelectableItem, so selection code can read its name and
 * toggle its checked flag. The constructor installs an empty member list, so usersOfGroup stays
 * non-null unless setUsersOfGroup is passed null.
 */
package com.cysaro.dronalite.vo;

import shared.selection.SelectableItem;

import java.util.ArrayList;

public class GroupsVO implements SelectableItem{

	public String groupName = "";
	
	public ArrayList<UserListVO> usersOfGroup;
	public boolean isChecked;
	public int actualIndex;
	public boolean hide;
	
	public GroupsVO( ) {
		super();
		setUsersOfGroup(new ArrayList<UserListVO>());
	}
	
	/**
	 * Exposes groupName as the selectable name; setName writes the same field.
	 */
	@Override
	public String getName() {
		return groupName;
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void setChecked(boolean isChecked) {

		this.isChecked = isChecked;
	}
	
	public void setName(String name) {
		this.groupName = name;
	}

	public ArrayList<UserListVO> getUsersOfGroup() {
		return usersOfGroup;
	}

	public void setUsersOfGroup(ArrayList<UserListVO> usersOfGroup) {
		this.usersOfGroup = usersOfGroup;
	}

	public int getActualIndex() {
		return actualIndex;
	}

	public void setActualIndex(int actualIndex) {
		this.actualIndex = actualIndex;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

}
