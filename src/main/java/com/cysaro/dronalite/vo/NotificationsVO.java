package com.cysaro.dronalite.vo;

/**
 * A notice kept on the device (DownloadDatabase.insertNotification). The id says what it is:
 * "18" account expired, "286" upgrade notice (desc holds type, version, link, message and
 * deadline joined by "%91~"), "9008" low storage for the content whose cid is the desc.
 */
public class NotificationsVO {
    public String id = "";
    public String title = "";
    public String desc = "";
    public String timeStamp = "";
    public int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
