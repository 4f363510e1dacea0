package com.cysaro.dronalite.vo;

/**
 * A link shared into the app (AppState.getSharedContent()), handed to ApiClient.shareContent.
 * Both values start as "".
 */
public class SharedContentVO {
    public String url = "";
    public String title = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
