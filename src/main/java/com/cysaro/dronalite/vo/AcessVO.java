/*
 * Holds three strings, data, timeStamp and aspx, each starting empty, with getters and setters
 * that read and write them without checks.
 */
package com.cysaro.dronalite.vo;

public class AcessVO {

    public String data = "";
    public String timeStamp = "";
    public String aspx = "";

    public String getAspx() {
        return aspx;
    }


    public String getData() {
        return data;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setAspx(String aspx) {
        this.aspx = aspx;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
