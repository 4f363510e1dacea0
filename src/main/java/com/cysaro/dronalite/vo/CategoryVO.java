/*
 * Holds one category's catalog record as a mutable bean: public fields with defaults, plus
 * matching getters and setters that read or assign each field directly. A category can carry child
 * categories and actions as nested lists of the same type, and per-environment copies of itself in
 * three detail references, so one instance can head a tree of records. The whole object graph can
 * be written out through Java serialization or turned into JSON with Gson, and clone gives a
 * shallow copy. No setter validates its input or updates any other field.
 */
package com.cysaro.dronalite.vo;

import android.content.Context;

import com.google.gson.Gson;

import app.callback.DownloadCallback;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The DownloadCallback methods are implemented as no-ops, so passing an instance where a download
 * callback is expected compiles but reacts to nothing.
 */
public class CategoryVO implements Serializable,DownloadCallback,Cloneable
{
	/**
	 * Fixed stream identifier for Java serialization; as a static field it is not part of the JSON
	 * that Gson produces.
	 */
	public static final long serialVersionUID = 1L;
	public String categoryId = "";
	public String name = "";
	public String imageUrl = "";
	/**
	 * The display index defaults to the string "1000" rather than a number, so any ordering by it
	 * depends on how callers parse or compare the text.
	 */
	public String displayIndex = "1000";
	public String description = "";
	public String designation = "";
	public String type = "";
	public boolean newCategory = false;
	public boolean hide = false;
	public boolean downloadZip = false;
	public boolean zipDownloaded = false;
	public boolean appUninstalled = false;
	public String last_add_content_date = "";
	public String cat_modify_date="";
	public String image_path = "";
	public String zip_downlaod_type = "";
	public String zip_web_link = "";
	public String zip_version_code = "";
    public String old_zip_version_code = "";
	public int zip_size;
	public String subType = "";
	
	public String package_checksum = "";
	public String plugin_description = "";
	public String whats_new = "";
	public String supportPhone = "";
	public String supportEmail = "";
	public String nativeDownloadURL = "";
	public double averageRating = 0.0;
	public int totalRating = 0;
	public int myRating = 0;
	public int isHidden = 0;
	public int isPhoneLandscape=0;
	public int isPhonePortrait=0;
	
	public int isTabletLandscape=0;
	public int isTabletPortrait =0;
	/**
	 * These two lists start as null and are created only on first access through their getters;
	 * code that reads the public fields directly must handle null.
	 */
	public ArrayList<CategoryVO> actionarray;
	public ArrayList<CategoryVO> categoryarray;
	/**
	 * Unlike the action and category lists, this list has no lazy creation, so getEnvList can
	 * return null.
	 */
	public ArrayList<String> envList;
	/**
	 * This field and folderCatId have no initializer and start as null, while most other String
	 * fields start as an empty string.
	 */
	public String moduleCount;
	public String status_bar_visibility = "";
	public String status_bar_color = "";
	public int zip_download_count =0;
	public boolean isNewVersion = false;
	public int myFavorite=0;
	public String openCode="";
	public boolean newCatContent = false;
	/**
	 * Each environment reference is another full CategoryVO, so it is serialized, cloned and
	 * converted to JSON along with its owner.
	 */
	public CategoryVO oBetaDetailsVO;
	public CategoryVO oDevDetailsVO;
	public CategoryVO oProdDetailsVO;
	public boolean isSeen;
	public String supportedplatform = "";
	
	public String packageId="";

	public boolean disableScreenshot;
	public  boolean deleteCategory;
	public boolean disableCopy;
	public String minWidthMsg = "";
	public int minWidth;
	public int maxWidth;
	public boolean inFolder;
	public boolean downloadImage;
	public String folderCatId;
	public String statusBarTextVisibility = "";
	public String statusBarGradientColor = "";
	public String bottomBarColor = "";
	public String statusBarContentStyle = "";

	public boolean screenshotLoggingEnabled = false;
	public boolean screenshotImageLoggingEnabled=false;
	/**
	 * Created eagerly, so it is non-null on a new instance, but setCidArray can replace it with
	 * null or with a list the caller still holds.
	 */
	public ArrayList<String> cidArray = new ArrayList<>();

	/**
	 * Gson converts fields by reflection, so JSON keys are the field names as written, for example
	 * "zip_downlaod_type" and "oBetaDetailsVO", not the getter names. By default Gson omits null
	 * fields, so before getActionarray is called the output has no "actionarray" key, and
	 * afterwards it has "actionarray":[]. Gson follows nested VOs recursively, so the graph must
	 * not loop back to an instance already being written.
	 */
	public String catvoToString()
	{
		Gson orderJson = new Gson();
		return orderJson.toJson(this);
	}

	/**
	 * Object.clone copies field values only, so the copy shares the same lists and environment VOs
	 * with the original; adding to the copy's actionarray also changes the original's list.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}


	/**
	 * Lazily creates and stores the list on first call, so it never returns null and later calls
	 * return the same instance; callers can add to the result and the change stays on this object.
	 */
	public ArrayList<CategoryVO> getActionarray()
	{
		if(actionarray == null)
			actionarray = new ArrayList<CategoryVO>();

		return actionarray;
	}

	public double getAverageRating()
	{
		return averageRating;
	}

	public CategoryVO getBetaDetailsVO()
	{
		return oBetaDetailsVO;
	}

	public String getBottomBarColor() {
		return bottomBarColor;
	}

	public String getCat_modify_date()
	{
		return cat_modify_date;
	}

	public String getCategoryId()
	{
		return categoryId;
	}

	/**
	 * Same lazy creation as getActionarray: a null field becomes a new empty list that is kept on
	 * this object.
	 */
	public ArrayList<CategoryVO> getCategoryarray()
	{
		if(categoryarray == null)
			categoryarray = new ArrayList<CategoryVO>();

		return categoryarray;
	}

	public ArrayList<String> getCidArray() {
		return cidArray;
	}

	public String getDescription()
	{
		return description;
	}

	public String getDesignation()
	{
		return designation;
	}

	public CategoryVO getDevDetailsVO() {
		return oDevDetailsVO;
	}

	public String getDisplayIndex()
	{
		return displayIndex;
	}

	/**
	 * Returns the stored reference as is, which is null until setEnvList is called.
	 */
	public ArrayList<String> getEnvList()
	{
		return envList;
	}
	public String getFolderCatId() {
		return folderCatId;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getImage_path()
	{
		return image_path;
	}

	public int getIsHidden() {
		return isHidden;
	}

	public int getIsPhoneLandscape() {
		return isPhoneLandscape;
	}

	public int getIsPhonePortrait() {
		return isPhonePortrait;
	}

	public int getIsTabletLandscape() {
		return isTabletLandscape;
	}

	public int getIsTabletPortrait() {
		return isTabletPortrait;
	}

	public String getLast_add_content_date() {
		return last_add_content_date;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public String getMinWidthMsg() {
		return minWidthMsg;
	}

	public String getModuleCount()
	{
		return moduleCount;
	}

	public int getMyFavorite() {
		return myFavorite;
	}

	public int getMyRating()
	{
		return myRating;
	}

	public String getName()
	{
		return name;
	}

	public String getNativeDownloadURL()
	{
		return nativeDownloadURL;
	}

	/**
	 * Reads old_zip_version_code; the accessor names drop the underscores used by the field, and
	 * the JSON key keeps them.
	 */
	public String getOldZipVersionCode() {
		return old_zip_version_code;
	}

	public String getOpenCode() {
		return openCode;
	}

	public String getPackageId()
	{
		return packageId;
	}

	public String getPackage_checksum()
	{
		return package_checksum;
	}

	public String getPlugin_description() {
		return plugin_description;
	}
	public CategoryVO getProdDetailsVO() {
		return oProdDetailsVO;
	}

	public String getStatusBarContentStyle() {
		return statusBarContentStyle;
	}

	public String getStatusBarGradientColor() {
		return statusBarGradientColor;
	}

	public String getStatusBarTextVisibility() {
		return statusBarTextVisibility;
	}

	public String getStatus_bar_color() {
		return status_bar_color;
	}

	public String getStatus_bar_visibility() {
		return status_bar_visibility;
	}

	public String getSubType() {
		return subType;
	}

	public String getSupportEmail() {
		return supportEmail;
	}

	public String getSupportPhone()
	{
		return supportPhone;
	}

	public String getSupportedplatform() {
		return supportedplatform;
	}

	public int getTotalRating()
	{
		return totalRating;
	}

	public String getType()
	{
		return type;
	}

	public String getWhats_new() {
		return whats_new;
	}

	public String getZipDownloadType()
	{
		return zip_downlaod_type;
	}

	public int getZipSize()
	{
		return zip_size;
	}

	public String getZipVersionCode()
	{
		return zip_version_code;
	}

	public String getZipWebLink()
	{
		return zip_web_link;
	}

	public int getZip_download_count() {
		return zip_download_count;
	}

	public boolean isAppUninstalled()
	{
		return appUninstalled;
	}

	public boolean isDeleteCategory() {
		return deleteCategory;
	}

	public boolean isDisableCopy() {
		return disableCopy;
	}

	public boolean isDisableScreenshot() {
		return disableScreenshot;
	}

	public boolean isDownloadImage() {
		return downloadImage;
	}

	public boolean isDownloadZip()
	{
		return downloadZip;
	}

	public boolean isHide()
	{
		return hide;
	}

	public boolean isInFolder() {
		return inFolder;
	}

	public boolean isNewCatContent() {
		return newCatContent;
	}

	public boolean isNewCategory()
	{
		return newCategory;
	}

	/**
	 * The field and this accessor share the name isNewVersion; the matching setter is
	 * setNewVersion, and the JSON key stays "isNewVersion".
	 */
	public boolean isNewVersion() {
		return isNewVersion;
	}

	public boolean isScreenshotImageLoggingEnabled() {
		return screenshotImageLoggingEnabled;
	}

	public boolean isScreenshotLoggingEnabled() {
		return screenshotLoggingEnabled;
	}

	/**
	 * Same field-and-method name pairing as isNewVersion; the setter is setSeen.
	 */
	public boolean isSeen() {
		return isSeen;
	}

	public boolean isZipDownloaded()
	{
		return zipDownloaded;
	}

	@Override
	public void onFileDownloadCancel()
	{

	}

	/**
	 * Ignores all arguments: a finished download does not change zipDownloaded or any other field
	 * here, so callers must set that state themselves.
	 */
	@Override
	public void onFileDownloadComplete(Integer downloadId, Context context, String saveDirPath)
	{

	}

	@Override
	public void onFileDownloadStarted()
	{

	}

	public void setAppUninstalled(boolean appUninstalled)
	{
		this.appUninstalled = appUninstalled;
	}

	public void setAverageRating(double averageRating)
	{
		this.averageRating = averageRating;
	}

	public void setBetaDetailsVO(CategoryVO oBetaDetailsVO)
	{
		this.oBetaDetailsVO = oBetaDetailsVO;
	}

	public void setBottomBarColor(String bottomBarColor) {
		this.bottomBarColor = bottomBarColor;
	}

	public void setCat_modify_date(String cat_modify_date)
	{
		this.cat_modify_date = cat_modify_date;
	}

	public void setCategoryId(String categoryId)
	{
		this.categoryId = categoryId;
	}

	/**
	 * Stores the caller's list reference without copying it, so later changes to that list show up
	 * in this object and in its serialized output.
	 */
	public void setCidArray(ArrayList<String> cidArray) {
		this.cidArray = cidArray;
	}

	public void setDeleteCategory(boolean deleteCategory) {
		this.deleteCategory = deleteCategory;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public void setDevDetailsVO(CategoryVO oDevDetailsVO) {
		this.oDevDetailsVO = oDevDetailsVO;
	}

	public void setDisableCopy(boolean disableCopy) {
		this.disableCopy = disableCopy;
	}

	public void setDisableScreenshot(boolean disableScreenshot) {
		this.disableScreenshot = disableScreenshot;
	}

	public void setDisplayIndex(String displayIndex) {
		this.displayIndex = displayIndex;
	}

	public void setDownloadImage(boolean downloadImage) {
		this.downloadImage = downloadImage;
	}

	public void setDownloadZip(boolean downloadZip)
	{
		this.downloadZip = downloadZip;
	}

	/**
	 * Stores the reference directly, so passing null brings back the null that getEnvList returns.
	 */
	public void setEnvList(ArrayList<String> envList)
	{
		this.envList = envList;
	}

	public void setFolderCatId(String folderCatId) {
		this.folderCatId = folderCatId;
	}
	public void setHide(boolean hide)
	{
		this.hide = hide;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setImage_path(String image_path)
	{
		this.image_path = image_path;
	}

	public void setInFolder(boolean inFolder) {
		this.inFolder = inFolder;
	}

	/**
	 * These int flags are independent of the boolean hide field; setting isHidden to 1 leaves
	 * isHide() unchanged.
	 */
	public void setIsHidden(int isHidden) {
		this.isHidden = isHidden;
	}

	public void setIsPhoneLandscape(int isPhoneLandscape) {
		this.isPhoneLandscape = isPhoneLandscape;
	}

	public void setIsPhonePortrait(int isPhonePortrait) {
		this.isPhonePortrait = isPhonePortrait;
	}

	public void setIsTabletLandscape(int isTabletLandscape) {
		this.isTabletLandscape = isTabletLandscape;
	}

	public void setIsTabletPortrait(int isTabletPortrait) {
		this.isTabletPortrait = isTabletPortrait;
	}

	public void setLast_add_content_date(String last_add_content_date) {
		this.last_add_content_date = last_add_content_date;
	}

	/**
	 * No check ties maxWidth to minWidth, so a caller can store a maximum below the minimum.
	 */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public void setMinWidthMsg(String minWidthMsg) {
		this.minWidthMsg = minWidthMsg;
	}

	public void setModuleCount(String moduleCount)
	{
		this.moduleCount = moduleCount;
	}

	public void setMyFavorite(int myFavorite) {
		this.myFavorite = myFavorite;
	}

	public void setMyRating(int myRating)
	{
		this.myRating = myRating;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNativeDownloadURL(String nativeDownloadURL)
	{
		this.nativeDownloadURL = nativeDownloadURL;
	}

	public void setNewCatContent(boolean newCatContent)
	{
		this.newCatContent = newCatContent;
	}

	public void setNewCategory(boolean newCategory)
	{
		this.newCategory = newCategory;
	}

	/**
	 * The parameter shadows the field of the same name, so the explicit this is what makes the
	 * assignment reach the field.
	 */
	public void setNewVersion(boolean isNewVersion) {
		this.isNewVersion = isNewVersion;
	}

	/**
	 * Assigns the camelCase parameter to the underscored field old_zip_version_code, which is the
	 * name used as the JSON key.
	 */
	public void setOldZipVersionCode(String oldZipVersionCode) {
		this.old_zip_version_code = oldZipVersionCode;
	}

	public void setOpenCode(String openCode) {
		this.openCode = openCode;
	}

	public void setPackageId(String packageId)
	{
		this.packageId = packageId;
	}

	public void setPackage_checksum(String package_checksum)
	{
		this.package_checksum = package_checksum;
	}

	public void setPlugin_description(String plugin_description) {
		this.plugin_description = plugin_description;
	}

	public void setProdDetailsVO(CategoryVO oProdDetailsVO) {
		this.oProdDetailsVO = oProdDetailsVO;
	}

	public void setScreenshotImageLoggingEnabled(boolean screenshotImageLoggingEnabled) {
		this.screenshotImageLoggingEnabled = screenshotImageLoggingEnabled;
	}

	public void setScreenshotLoggingEnabled(boolean screenshotLoggingEnabled) {
		this.screenshotLoggingEnabled = screenshotLoggingEnabled;
	}

	public void setSeen(boolean seen) {
		isSeen = seen;
	}

	public void setStatusBarContentStyle(String statusBarContentStyle) {
		this.statusBarContentStyle = statusBarContentStyle;
	}

	public void setStatusBarGradientColor(String statusBarGradientColor) {
		this.statusBarGradientColor = statusBarGradientColor;
	}

	public void setStatusBarTextVisibility(String statusBarTextVisibility) {
		this.statusBarTextVisibility = statusBarTextVisibility;
	}

	public void setStatus_bar_color(String status_bar_color) {
		this.status_bar_color = status_bar_color;
	}

	public void setStatus_bar_visibility(String status_bar_visibility) {
		this.status_bar_visibility = status_bar_visibility;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}

	public void setSupportPhone(String supportPhone)
	{
		this.supportPhone = supportPhone;
	}

	public void setSupportedplatform(String supportedplatform) {
		this.supportedplatform = supportedplatform;
	}

	public void setTotalRating(int totalRating)
	{
		this.totalRating = totalRating;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setWhats_new(String whats_new) {
		this.whats_new = whats_new;
	}

	/**
	 * Writes the field zip_downlaod_type under the name used by the field, which differs from the
	 * spelling of this setter.
	 */
	public void setZipDownloadType(String zip_downlaod_type)
	{
		this.zip_downlaod_type = zip_downlaod_type;
	}

	public void setZipDownloaded(boolean zipDownloaded)
	{
		this.zipDownloaded = zipDownloaded;
	}

	public void setZipSize(int zip_size) {
		this.zip_size = zip_size;
	}

	public void setZipVersionCode(String zip_version_code)
	{
		this.zip_version_code = zip_version_code;
	}

	public void setZipWebLink(String zip_web_link)
	{
		this.zip_web_link = zip_web_link;
	}

	/**
	 * Stores the count as given; nothing in this class increments it when a download completes.
	 */
	public void setZip_download_count(int zip_download_count) {
		this.zip_download_count = zip_download_count;
	}
}
