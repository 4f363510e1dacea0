/*
 * Holds the details of one remote request (method, URL, body, header text, timeout and numeric ID)
 * along with an app identifier, a last-sync value and an image path for upload. It is a plain
 * mutable bean of public fields with getters and setters that do no checks or conversions.
 */
package com.cysaro.dronalite.vo;

public class UploadSyncVo {

    /**
     * Both ints start at 0, so an unset request ID and an unset timeout both read as 0; no setter
     * rejects negative values.
     */
    public int requestID=0, requestTimeout =0;
    /**
     * Every string starts as "", so the getters return "" rather than null until a setter stores
     * null. The header and data are each kept as a single string and are not parsed here.
     */
    public String requestMethod="", remoteUrl="", requestData="", requestHeader="", microAppID="", lastSyncOn="",uploadImagePath ="";

    public String getLastSyncOn() {
        return lastSyncOn;
    }

    public String getMicroAppID() {
        return microAppID;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getRequestData() {
        return requestData;
    }

    public String getRequestHeader() {
        return requestHeader;
    }

    public int getRequestID() {
        return requestID;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public String getUploadImagePath() {
        return uploadImagePath;
    }

    public void setLastSyncOn(String lastSyncOn) {
        this.lastSyncOn = lastSyncOn;
    }

    public void setMicroAppID(String microAppID) {
        this.microAppID = microAppID;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public void setRequestHeader(String requestHeader) {
        this.requestHeader = requestHeader;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public void setUploadImagePath(String uploadImagePath) {
        this.uploadImagePath = uploadImagePath;
    }
}
