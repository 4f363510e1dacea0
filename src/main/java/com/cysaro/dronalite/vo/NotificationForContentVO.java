package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * Content that a notification refers to. Fields start as "", so a default-constructed instance
 * returns empty strings, not null.
 */
public class NotificationForContentVO implements Serializable {
    public String mContentId = "";
    public String mContentTitle = "";
    public String mContentType = "";

    /**
     * @return  mContentId
     */
    public String getmContentId() {
        return mContentId;
    }

    /**
     * @return  mContentTitle
     */
    public String getmContentTitle() {
        return mContentTitle;
    }

    /**
     * @return  mContentType
     */
    public String getmContentType() {
        return mContentType;
    }
    /**
     * @param mContentId to set
     */
    public void setmContentId(String mContentId) {
        this.mContentId = mContentId;
    }

    /**
     * @param mContentTitle to set
     */
    public void setmContentTitle(String mContentTitle) {
        this.mContentTitle = mContentTitle;
    }

    /**
     * @param mContentType to set
     */
    public void setmContentType(String mContentType) {
        this.mContentType = mContentType;
    }
    /**
     * Constructor to create NotificationForContentVO object
     * @param mContentId
     * @param mContentTitle
     * @param mContentType
     */
    public NotificationForContentVO (String mContentId,String mContentTitle,String mContentType){
        this.mContentId = mContentId;
        this.mContentTitle = mContentTitle;
        this.mContentType = mContentType;
    }
    /**
     * Default Constructor
     */
    public NotificationForContentVO() {
    }
}
