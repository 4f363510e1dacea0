/*
 * Holds a splash screen's logo URL, background URL and two texts. Fields start null and the
 * setters store whatever they are given, including null, while each getter returns "" in place of
 * null, so callers that read through the getters never see null.
 */
package com.cysaro.dronalite.vo;

public class SplashVO {
    /**
     * Left uninitialized, so a direct field read can be null even though getSplashLogoUrl never
     * returns null.
     */
    public String splashLogoUrl;
    public String splashbgUrl;
    public String splashText;
    public String splashLOGOText;

    public String getSplashLOGOText() {
        if(splashLOGOText==null)
        return "";
        else
            return splashLOGOText;
    }

    public String getSplashLogoUrl() {
        if(splashLogoUrl ==null)
            return "";
        else
        return splashLogoUrl;
    }

    public String getSplashText() {
        if(splashText==null)
            return "";
        else
        return splashText;
    }

    public String getSplashbgUrl() {
        if(splashbgUrl == null)
            return "";
        else
            return splashbgUrl;
    }

    public void setSplashLOGOText(String splashLOGOText) {
        this.splashLOGOText = splashLOGOText;
    }

    public void setSplashLogoUrl(String splashLogoUrl) {
        this.splashLogoUrl = splashLogoUrl;
    }

    public void setSplashText(String splashText) {
        this.splashText = splashText;
    }

    public void setSplashbgUrl(String splashbgUrl) {
        this.splashbgUrl = splashbgUrl;
    }
}
