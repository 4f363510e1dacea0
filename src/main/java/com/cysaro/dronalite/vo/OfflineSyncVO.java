/*
 * Holds one queued request for offline sync. It records where and how to send the request (URL,
 * method, headers, body data and an image path to upload), along with grouping ids, order and
 * retry counters, timing values and status flags. The default constructor gives every String field
 * a non-null empty value and zeroes the counters and flags, so a fresh record can be filled in
 * field by field. Each getter and setter only reads or writes one public field, with no validation
 * or derived values.
 */
package com.cysaro.dronalite.vo;

/**
 * @summary This Class Usually Stores an Object that Contains All information Needed to Maintain a Sync Activity
 *
 *
 */

public class OfflineSyncVO {
    //---------------------------------------------------------------------------------------------
    //--data types
    //---------------------------------------------------------------------------------------------
    public int nOrderIndex,nNumberOfRetries,strRequestID;
    /**
     * The code does not fix a unit for these times. nLastSyncOn, lRequestTime and lTimeToLive are
     * not set by the constructor and start at the Java default of 0, while lRequestTimeout is
     * explicitly set to 0.
     */
    public long nLastSyncOn,lRequestTime,lTimeToLive,lRequestTimeout;
    public String strRequestMethod,strEnvironmentType;
    public String strUploadImagePath,strRemoteUrl,strRequestData,strRequestHeaders,strMicroAppId,strGroupId,strResponsePath;
    /**
     * These are independent booleans with no rule tying them together, so any combination can be
     * set through the setters.
     */
    public boolean isCorrupted,isComplete,isDelete;
    //---------------------------------------------------------------------------------------------
    //--Default constructor
    //---------------------------------------------------------------------------------------------
    public OfflineSyncVO(){
        // Every String field is set here, including strEnvironmentType and strResponsePath, so no
        // String getter returns null on a new record. strRequestID is an int and keeps its default
        // of 0.
        strRemoteUrl="";
        strRequestMethod="";
        strRequestData="";
        strUploadImagePath="";
        strRequestHeaders="";
        lRequestTimeout=0;
        strMicroAppId="";
        strGroupId="";
        nOrderIndex=0;
        isDelete=false;
        nNumberOfRetries=0;
        isComplete=false;
        strResponsePath="";
        isCorrupted= false;
        strEnvironmentType="";
    }
    //---------------------------------------------------------------------------------------------
    //--getter and setter methods
    //---------------------------------------------------------------------------------------------

    public String getEnvironmentType() {
        return strEnvironmentType;
    }

    public String getGroupId() {
        return strGroupId;
    }

    public long getLastSyncOn() {
        return nLastSyncOn;
    }

    public String getMicroAppId() {
        return strMicroAppId;
    }

    public int getNumberOfRetries() {
        return nNumberOfRetries;
    }

    public int getOrderIndex() {
        return nOrderIndex;
    }

    public String getRemoteUrl() {
        return strRemoteUrl;
    }

    public String getRequestData() {
        return strRequestData;
    }

    public String getRequestHeaders() {
        return strRequestHeaders;
    }

    public int getRequestID() {
        return strRequestID;
    }

    public String getRequestMethod() {
        return strRequestMethod;
    }

    public long getRequestTime() {
        return lRequestTime;
    }

    public long getRequestTimeout() {
        return lRequestTimeout;
    }

    public String getResponsePath() {
        return strResponsePath;
    }

    public long getTimeToLive() {
        return lTimeToLive;
    }

    public String getUploadImagePath() {
        return strUploadImagePath;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public boolean isCorrupted() {
        return isCorrupted;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public void setCorrupted(boolean corrupted) {
        isCorrupted = corrupted;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setEnvironmentType(String strEnvironmentType) {
        this.strEnvironmentType = strEnvironmentType;
    }

    public void setGroupId(String strGroupId) {
        this.strGroupId = strGroupId;
    }

    public void setLastSyncOn(long nLastSyncOn) {
        this.nLastSyncOn = nLastSyncOn;
    }

    public void setMicroAppId(String strMicroAppId) {
        this.strMicroAppId = strMicroAppId;
    }

    /**
     * Stores the count as given, without incrementing or bounding it. A caller recording a retry
     * must read the value, add one and set it back, so 2 becomes 3.
     */
    public void setNumberOfRetries(int nNumberOfRetries) {
        this.nNumberOfRetries = nNumberOfRetries;
    }

    /**
     * A plain int with no uniqueness check, so the order among several records depends entirely on
     * the values callers assign.
     */
    public void setOrderIndex(int nOrderIndex) {
        this.nOrderIndex = nOrderIndex;
    }

    public void setRemoteUrl(String strRemoteUrl) {
        this.strRemoteUrl = strRemoteUrl;
    }

    public void setRequestData(String strRequestData) {
        this.strRequestData = strRequestData;
    }

    public void setRequestHeaders(String strRequestHeaders) {
        this.strRequestHeaders = strRequestHeaders;
    }

    public void setRequestID(int strRequestID) {
        this.strRequestID = strRequestID;
    }

    public void setRequestMethod(String strRequestMethod) {
        this.strRequestMethod = strRequestMethod;
    }

    public void setRequestTime(long lRequestTime) {
        this.lRequestTime = lRequestTime;
    }

    public void setRequestTimeout(long lRequestTimeout) {
        this.lRequestTimeout = lRequestTimeout;
    }

    public void setResponsePath(String strResponsePath) {
        this.strResponsePath = strResponsePath;
    }

    /**
     * Stored unchanged. No expiry is computed from lRequestTime and lTimeToLive inside this class.
     */
    public void setTimeToLive(long lTimeToLive) {
        this.lTimeToLive = lTimeToLive;
    }

    public void setUploadImagePath(String strUploadImagePath) {
        this.strUploadImagePath = strUploadImagePath;
    }
}
