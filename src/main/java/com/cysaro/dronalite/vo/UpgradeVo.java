/*
 * Describes an available app upgrade through five string fields. The fields start as "", but each
 * setter replaces an empty argument with "NA". A field that was never set therefore reads "",
 * while one set from an empty source reads "NA".
 */
package com.cysaro.dronalite.vo;

public class UpgradeVo {

    public String upgrade_type="";
    public String upgrade_version="";
    public String upgrade_link="",upgrade_message="",upgrade_deadline="";

    public String getUpgrade_deadline() {
        return upgrade_deadline;
    }

    public String getUpgrade_link() {
        return upgrade_link;
    }

    public String getUpgrade_message() {
        return upgrade_message;
    }

    public String getUpgrade_type() {
        return upgrade_type;
    }

    public String getUpgrade_version() {
        return upgrade_version;
    }

    /**
     * The argument must be non-null, because equals is called on it and a null argument throws
     * NullPointerException. For example, setUpgrade_deadline("") stores "NA" and
     * setUpgrade_deadline("x") stores "x"; the other four setters follow the same rule.
     */
    public void setUpgrade_deadline(String upgrade_deadline) {
        if(upgrade_deadline.equals(""))
            this.upgrade_deadline = "NA";
        else
            this.upgrade_deadline = upgrade_deadline;
    }

    public void setUpgrade_link(String upgrade_link) {
        if(upgrade_link.equals(""))
            this.upgrade_link = "NA";
        else
            this.upgrade_link = upgrade_link;
    }

    public void setUpgrade_message(String upgrade_message) {
        if(upgrade_message.equals(""))
            this.upgrade_message = "NA";
        else
            this.upgrade_message = upgrade_message;
    }

    public void setUpgrade_type(String upgrade_type) {
        if(upgrade_type.equals(""))
            this.upgrade_type = "NA";
        else
            this.upgrade_type = upgrade_type;
    }

    public void setUpgrade_version(String upgrade_version) {
        if(upgrade_version.equals(""))
            this.upgrade_version = "NA";
        else
            this.upgrade_version = upgrade_version;
    }
}
