/*
 * Represents one row of a user list, holding a picture URL, a name, an id and a selection flag; a
 * row's identity rests on userId alone.
 */
package com.cysaro.dronalite.vo;

public class UserListRow {

    public String  profilePicUrl, userName;
    public String userId;
    public boolean isSelected;

    public UserListRow(String profilePicUrl, String userName, String userId) {
        this.profilePicUrl = profilePicUrl;
        this.userName = userName;
        this.userId = userId;
    }

    /**
     * Two rows are equal when their userIds match, whatever their names, pictures or selection
     * state; the receiver's userId must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof UserListRow && userId.equals(((UserListRow)obj).getUserId()));
    }

    /**
     * Returning a fixed value keeps hashCode consistent with the userId-based equals, but it
     * places every row in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return 42;
    }
    public boolean getIsSelected() {
        return isSelected;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
