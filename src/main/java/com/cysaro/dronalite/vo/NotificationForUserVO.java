package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * User that a notification is addressed to. It has the same fields as NotificationFromUserVO but
 * is a separate type. Fields start as "", not null.
 */
public class NotificationForUserVO implements Serializable {
    public String mUserId = "";
    public String mUserName = "";
    public String mUserProfileUrl = "";

    /**
     * @return  mUserId
     */
    public String getmUserId() {
        return mUserId;
    }

    /**
     * @return  mUserName
     */
    public String getmUserName() {
        return mUserName;
    }

    /**
     * @return  mUserProfileUrl
     */
    public String getmUserProfileUrl() {
        return mUserProfileUrl;
    }
    /**
     * @param mUserId to set
     */
    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * @param mUserName to set
     */
    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    /**
     * @param mUserProfileUrl to set
     */
    public void setmUserProfileUrl(String mUserProfileUrl) {
        this.mUserProfileUrl = mUserProfileUrl;
    }
    /**
     * Constructor to create NotificationForUserVO object
     * @param mUserId
     * @param mUserName
     * @param mUserProfileUrl
     */
    public NotificationForUserVO (String mUserId,String mUserName,String mUserProfileUrl){
        this.mUserId = mUserId;
        this.mUserName = mUserName;
        this.mUserProfileUrl = mUserProfileUrl;
    }
    /**
     * Default Constructor
     */
    public NotificationForUserVO() {
    }
}
