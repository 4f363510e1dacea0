package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * expiry_date, perishOn and perishAfter are plain strings that are never parsed or checked here.
 */
public class PerishableVO implements Serializable {
    public String type="",value="";
    public String expiry_date="";
    /**
     * A default instance is not perished, and delete_on_perish is true unless a caller sets it.
     */
    public boolean isPerished=false,delete_on_perish=true;
    public String perishOn="", perishAfter="";

    /**
     * @return  expiry_date
     */
    public String getExpiry_date() {
        return expiry_date;
    }
    /**
     * @return  perishAfter
     */
    public String getPerishAfter() {
        return perishAfter;
    }

    /**
     * @return  perishOn
     */
    public String getPerishOn() {
        return perishOn;
    }
    /**
     * @return  type
     */
    public String getType() {
        return type;
    }
    /**
     * @return  value
     */
    public String getValue() {
        return value;
    }
    /**
     * @return  delete_on_perish
     */
    public boolean isDelete_on_perish() {
        return delete_on_perish;
    }
    /**
     * @return  isPerished
     */
    public boolean isPerished() {
        return isPerished;
    }
    /**
     * @param delete_on_perish to set
     */
    public void setDelete_on_perish(boolean delete_on_perish) {
        this.delete_on_perish = delete_on_perish;
    }
    /**
     * @param expiry_date to set
     */
    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }
    /**
     * @param perishAfter to set
     */
    public void setPerishAfter(String perishAfter) {
        this.perishAfter = perishAfter;
    }
    /**
     * @param perishOn to set
     */
    public void setPerishOn(String perishOn) {
        this.perishOn = perishOn;
    }

    /**
     * @param isPerished to set
     */
    public void setPerished(boolean isPerished) {
        this.isPerished = isPerished;
    }
    /**
     * @param type to set
     */
    public void setType(String type) {
        this.type = type;
    }
    /**
     * @param value to set
     */
    public void setValue(String value) {
        this.value = value;
    }
}
