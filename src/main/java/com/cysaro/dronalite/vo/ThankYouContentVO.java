package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * The title and text a form shows after it was submitted; "" means the default message.
 */
public class ThankYouContentVO implements Serializable {
    public String title = "";
    public String text = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
