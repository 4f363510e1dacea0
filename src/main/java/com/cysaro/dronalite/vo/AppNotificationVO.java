/*
 * Pairs an int id, zero until set, with a string of app data that starts empty; its accessors read
 * and write the fields directly.
 */
package com.cysaro.dronalite.vo;

public class AppNotificationVO {

    public int noti_id;
    public String app_data = "";

    public String getNotiAppData() {
        return app_data;
    }

    public int getNotiId() {
        return noti_id;
    }

    public void setNotiAppData(String app_data) {
        this.app_data = app_data;
    }

    public void setNotiId(int noti_id) {
        this.noti_id = noti_id;
    }
}
