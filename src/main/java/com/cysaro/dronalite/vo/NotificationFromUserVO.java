package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * User a notification comes from. It has the same fields as NotificationForUserVO, but the two
 * types are not interchangeable. Fields start as "", not null.
 */
public class NotificationFromUserVO implements Serializable {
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
     * Constructor to create NotificationFromUserVO object
     * @param mUserId
     * @param mUserName
     * @param mUserProfileUrl
     */
    public NotificationFromUserVO (String mUserId,String mUserName,String mUserProfileUrl){
        this.mUserId = mUserId;
        this.mUserName = mUserName;
        this.mUserProfileUrl = mUserProfileUrl;
    }
    /**
     * Default Constructor
     */
    public NotificationFromUserVO() {
    }
}
