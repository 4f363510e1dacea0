/*
 * Carries the text, image, short-form and HTML content of one slide, plus its position, as a bean
 * whose public fields can be read directly or through getters and setters. Every string field
 * starts as an empty string, so unset values read as "" rather than null, and no accessor
 * transforms or checks the value it stores or returns.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * Serializable, so instances can pass through Java serialization; every field is a String or an
 * int.
 */
public class SlidesVO implements  Serializable{

    /**
     * One declaration initializes both slideTitle and id to empty strings.
     */
    public String slideTitle="",id="";
    public String slideText="";
    public String slideImageUrl="";
    public String shorttext="";
    public String shorturl="";
    public String shorttitle="";
    public String shortimage="";
    public String slide_html = "";
    /**
     * A primitive int that defaults to 0, so a slide whose index was never set reads the same as
     * one set to 0.
     */
    public int index;

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getShortimage() {
        return shortimage;
    }

    public String getShorttext() {
        return shorttext;
    }

    public String getShorttitle() {
        return shorttitle;
    }

    public String getShorturl() {
        return shorturl;
    }

    public String getSlideImageUrl() {
        return slideImageUrl;
    }

    public String getSlideText() {
        return slideText;
    }

    public String getSlideTitle() {
        return slideTitle;
    }

    public String getSlide_html() {
        return slide_html;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setShortimage(String shortimage) {
        this.shortimage = shortimage;
    }

    public void setShorttext(String shorttext) {
        this.shorttext = shorttext;
    }

    public void setShorttitle(String shorttitle) {
        this.shorttitle = shorttitle;
    }

    public void setShorturl(String shorturl) {
        this.shorturl = shorturl;
    }

    public void setSlideImageUrl(String slideImageUrl) {
        this.slideImageUrl = slideImageUrl;
    }

    public void setSlideText(String slideText) {
        this.slideText = slideText;
    }

    public void setSlideTitle(String slideTitle) {
        this.slideTitle = slideTitle;
    }

    public void setSlide_html(String slide_html) {
        this.slide_html = slide_html;
    }
}
