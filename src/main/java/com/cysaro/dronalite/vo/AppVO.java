/*
 * Carries app-wide settings as a Serializable bean: feature flags, splash and top-bar images,
 * header and status-bar styling, support contacts, list titles, a nested CategoryVO and a list of
 * groups. Each accessor reads or writes one field directly, with no validation or copying. Most
 * strings start empty and most flags false, but a few fields start with other values or with none,
 * which callers see on a fresh object. Two fields are transient, so Java serialization leaves them
 * out.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class AppVO implements Serializable {

    /**
     * Starts empty; prevCatListType below is a separate field that no code here updates from this
     * one.
     */
    public String catListType = "";
    public boolean allowProfile;
    public boolean allowSocial;
    public String splashBgColor = "";
    public String topBarImg = "";
    public String spalshLogoImg = "";
    /**
     * Read through isMpinEnabled() and written through setMpinEnabled, which assigns this field by
     * name since the parameter name differs.
     */
    public boolean isMpinEnabled = false;
    public String prevCatListType = "";
    /**
     * No initializer, so it is 0 until setMpinTimeOutInterval is called.
     */
    public int mpinTimeOutInterval;
    public String bannerUrl = "";
    public boolean switchChannelVisible = false;
    public boolean subscriptionVisible = false;
    /**
     * This and the next two flags start true, so a new object has them enabled until a setter
     * turns them off.
     */
    public boolean recommendable = true;
    public boolean kfEnable = true;
    public boolean kbEnable = true;
    /**
     * Defaults to "KB" rather than an empty string.
     */
    public String launchScreen = "KB";
    /**
     * Default labels; the setters replace them with whatever is given, including null.
     */
    public String catTitle = "Category";
    public String authTitle = "Author";
    public String id = "";
    public String topBarIcon = "";
    public String splashAppIconUrl = "";
    public String splashLogoUrl = "";
    public String topBarText = "";
    public String aboutUs = "";
    public String supportEmail = "";
    public String supportUrl = "";
    /**
     * Unlike the other strings this has no initializer, so getTimestamp returns null until a value
     * is set.
     */
    public String timestamp;
    /**
     * Like allowProfile and allowSocial above, this has no initializer and is false until set.
     */
    public boolean allowDownload;
    /**
     * Exposed as getOem and setOem rather than by a name matching the field.
     */
    public boolean oemStatus = false;
    public boolean screenshotDisabled = false;
    public String headerColor = "";
    public String headerStyle = "";
    public String statusbarColor = "";
    /**
     * Both screenshot logging flags start false and are independent of screenshotDisabled; nothing
     * here links them.
     */
    public boolean screenshotLoggingEnabled = false;
    public boolean screenshotImageLoggingEnabled = false;
    public String statusbarStyle = "";
    /**
     * Read and written through isShowStatusApp() and setShowStatusApp; the setter assigns the
     * field by name.
     */
    public boolean isShowStatusApp = false;
    public String statusAppColor ="";
    /**
     * Created eagerly, so getCategoryVO on a new object is never null, though setCategoryVO can
     * store null.
     */
    public CategoryVO categoryVO = new CategoryVO();
    /**
     * Starts false; read and written by isBiometriceEnabled and setBiometriceEnabled at the end of
     * the class.
     */
    public boolean isBiometriceEnabled=false;
    public String getAboutUs() {
        return aboutUs;
    }

    public String getAuthTitle() {
        return authTitle;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getCatListType() {
        return catListType;
    }

    public String getCatTitle() {
        return catTitle;
    }

    public CategoryVO getCategoryVO() {
        return categoryVO;
    }

    public String getHeaderColor() {
        return headerColor;
    }

    public String getHeaderStyle() {
        return headerStyle;
    }

    public String getLaunchScreen() {
        return launchScreen;
    }

    public int getMpinTimeOutInterval() {
        return mpinTimeOutInterval;
    }

    public boolean getOem() {
        return oemStatus;
    }

    public String getPrevCatListType() {
        return prevCatListType;
    }

    public boolean getScreenshotDisabled() {
        return screenshotDisabled;
    }

    public String getSpalshLogoImg() {
        return spalshLogoImg;
    }

    public String getSplashAppIconUrl() {
        return splashAppIconUrl;
    }

    public String getSplashBgColor() {
        return splashBgColor;
    }

    public String getSplashLogoUrl() {
        return splashLogoUrl;
    }

    /**
     * Returns the transient field, which is null until setSplashVo runs and again after
     * deserialization.
     */
    public SplashVO getSplashVo() {
        return splashVo;
    }

    public String getStatusAppColor() {
        return statusAppColor;
    }

    public String getStatusbarColor() {
        return statusbarColor;
    }

    public String getStatusbarStyle() {
        return statusbarStyle;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTopBarIcon() {
        return topBarIcon;
    }

    public String getTopBarImg() {
        return topBarImg;
    }

    public String getTopBarText() {
        return topBarText;
    }

    public boolean isAllowDownload() {
        return allowDownload;
    }

    public boolean isAllowProfile() {
        return allowProfile;
    }

    public boolean isAllowSocial() {
        return allowSocial;
    }

    public boolean isKbEnable() {
        return kbEnable;
    }

    public boolean isKfEnable() {
        return kfEnable;
    }

    public boolean isMpinEnabled() {
        return isMpinEnabled;
    }

    public boolean isRecommendable() {
        return recommendable;
    }

    public boolean isScreenshotImageLoggingEnabled() {
        return screenshotImageLoggingEnabled;
    }

    public boolean isScreenshotLoggingEnabled() {
        return screenshotLoggingEnabled;
    }

    public boolean isShowStatusApp() {
        return isShowStatusApp;
    }

    public boolean isSubscriptionVisible() {
        return subscriptionVisible;
    }

    public boolean isSwitchChannelVisible() {
        return switchChannelVisible;
    }

    public void setAboutUs(String aboutUs) {
        this.aboutUs = aboutUs;
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    public void setAllowProfile(boolean allowProfile) {
        this.allowProfile = allowProfile;
    }

    public void setAllowSocial(boolean allowSocial) {
        this.allowSocial = allowSocial;
    }

    public void setAuthTitle(String authTitle) {
        this.authTitle = authTitle;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setCatListType(String catListType) {
        this.catListType = catListType;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }

    public void setCategoryVO(CategoryVO categoryVO) {
        this.categoryVO = categoryVO;
    }

    public void setHeaderColor(String headerColor) {
        this.headerColor = headerColor;
    }

    public void setHeaderStyle(String headerStyle) {
        this.headerStyle = headerStyle;
    }

    public void setKbEnable(boolean kbEnable) {
        this.kbEnable = kbEnable;
    }

    public void setKfEnable(boolean kfEnable) {
        this.kfEnable = kfEnable;
    }

    public void setLaunchScreen(String launchScreen) {
        this.launchScreen = launchScreen;
    }

    public void setMpinEnabled(boolean mpinEnabled) {
        isMpinEnabled = mpinEnabled;
    }

    public void setMpinTimeOutInterval(int mpinTimeOutInterval) {
        this.mpinTimeOutInterval = mpinTimeOutInterval;
    }

    public void setOem(boolean oemStatus) {
        this.oemStatus = oemStatus;
    }

    public void setPrevCatListType(String prevCatListType) {
        this.prevCatListType = prevCatListType;
    }

    public void setRecommendable(boolean recommendable) {
        this.recommendable = recommendable;
    }

    public void setScreenshotDisabled(boolean screenshotDisabled) {
        this.screenshotDisabled = screenshotDisabled;
    }

    public void setScreenshotImageLoggingEnabled(boolean screenshotImageLoggingEnabled) {
        this.screenshotImageLoggingEnabled = screenshotImageLoggingEnabled;
    }

    public void setScreenshotLoggingEnabled(boolean screenshotLoggingEnabled) {
        this.screenshotLoggingEnabled = screenshotLoggingEnabled;
    }

    public void setShowStatusApp(boolean showStatusApp) {
        isShowStatusApp = showStatusApp;
    }

    public void setSpalshLogoImg(String spalshLogoImg) {
        this.spalshLogoImg = spalshLogoImg;
    }

    public void setSplashAppIconUrl(String splashAppIconUrl) {
        this.splashAppIconUrl = splashAppIconUrl;
    }

    public void setSplashBgColor(String splashBgColor) {
        this.splashBgColor = splashBgColor;
    }

    public void setSplashLogoUrl(String splashLogoUrl) {
        this.splashLogoUrl = splashLogoUrl;
    }

    /**
     * Only the reference is stored; it is not written out when the object is serialized.
     */
    public void setSplashVo(SplashVO splashVo) {
        this.splashVo = splashVo;
    }

    public void setStatusAppColor(String statusAppColor) {
        this.statusAppColor = statusAppColor;
    }

    public void setStatusbarColor(String statusbarColor) {
        this.statusbarColor = statusbarColor;
    }

    public void setStatusbarStyle(String statusbarStyle) {
        this.statusbarStyle = statusbarStyle;
    }

    public void setSubscriptionVisible(boolean subscriptionVisible) {
        this.subscriptionVisible = subscriptionVisible;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public void setSwitchChannelVisible(boolean switchChannelVisible) {
        this.switchChannelVisible = switchChannelVisible;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTopBarIcon(String topBarIcon) {
        this.topBarIcon = topBarIcon;
    }

    public void setTopBarImg(String topBarImg) {
        this.topBarImg = topBarImg;
    }

    public void setTopBarText(String topBarText) {
        this.topBarText = topBarText;
    }

    /**
     * Transient, so Java serialization skips it and a deserialized copy holds null here.
     */
    public transient SplashVO splashVo;
    /**
     * Initialized to an empty list only by construction; deserialization does not run field
     * initializers for a Serializable class, so a restored object holds null here.
     */
    public  transient ArrayList<GroupsVO> groupList = new ArrayList<>();

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<GroupsVO> getGroupList() {
        return groupList;
    }

    /**
     * Keeps the caller's list, not a copy; passing null makes getGroupList return null.
     */
    public void setGroupList(ArrayList<GroupsVO> groupList) {
        this.groupList = groupList;
    }

    /**
     * The field and this method share the name isBiometriceEnabled, which Java allows because
     * fields and methods have separate namespaces.
     */
    public boolean isBiometriceEnabled() {
        return isBiometriceEnabled;
    }

    /**
     * Assigns the field by name because the parameter is called biometriceEnabled.
     */
    public void setBiometriceEnabled(boolean biometriceEnabled) {
        isBiometriceEnabled = biometriceEnabled;
    }
}
