/*
 * Tracks one file upload: its path, type, a byte count, a progress percentage, an in-progress
 * flag, and the identifiers and JSON text tied to it. The accessors store and return these values
 * unchanged.
 */
package com.cysaro.dronalite.vo;

public class UploadedVO {
    public boolean isUploading;
    /**
     * Starts at -1, so an upload with no progress reported yet can be told apart from one at 0
     * percent; setPercentage does not clamp values to the 0–100 range.
     */
    public int percentage= -1;
    public long bytes;
    /**
     * Only cid starts as ""; filePath, contentcid, type and jsonObject start as null.
     */
    public String filePath,cid="",contentcid,type, jsonObject;

    public long getBytes() {
        return bytes;
    }

    public String getCid() {
        return cid;
    }

    public String getContentcid() {
        return contentcid;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getType() {
        return type;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContentcid(String contentcid) {
        this.contentcid = contentcid;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }
}
