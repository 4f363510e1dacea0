/*
 * Holds one content item's data as mutable public fields with matching getters and setters: media
 * URLs and sizes, engagement counts, quiz, slide, gallery and form lists, nested value objects,
 * and notification details. Nothing in the class validates or links fields. Each setter stores its
 * argument as given, so the public fields and the accessors are two views of the same state. Apart
 * from the two optional-name getters, which turn null into empty, each getter returns the stored
 * value. Most strings start empty, collections start as empty lists and nested objects are created
 * up front, so most reads need no null check unless a caller stores null.
 */
package com.cysaro.dronalite.vo;

import com.cysaro.dronalite.Utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class DataVO implements Serializable{
	
	/**
	 * Identity and display fields; all start as empty strings, so string calls on a fresh instance
	 * do not meet null.
	 */
	public String type="",cid="",feed_id="",title="",speaker="",time="",thumburl="";
	/**
	 * Media locations and their sizes, all kept as strings rather than numbers; gallery_thumb has
	 * no initializer and so starts null, unlike its neighbours.
	 */
	public String contentUrl = "", low_url = "",med_url = "",high_url = "",audioUrl = "",high_size = "",med_size = "",low_size = "",
	audio_size = "",pdfUrl = "",pdf_size = "",high_thumb = "",low_thumb = "",gallery_thumb;
	/**
	 * total_result_count is a string too, so any count arithmetic needs the caller to parse it
	 * first.
	 */
	public String total_result_count = "",text="",text_from="",text_source="",category="",info="",html_text="",content_Open_Text = "",modify_date = "";
	/**
	 * timeAgo is stored text; nothing here derives it from timeStampInMillSec or keeps the two in
	 * step.
	 */
	public String admin_message = "",article_source = "",subType="",timeAgo="",feedAuthorUserId = "",content_downloaddate="";
	//Recomended by
	public ArrayList<RecommendedByVO> recommendedBYList = new ArrayList<RecommendedByVO>();
	/**
	 * These start null, not empty, so callers of getUserName and getUserProfileUrl must handle
	 * null on an instance that was never filled.
	 */
	public String userName,userProfileUrl;
	/**
	 * Zero until set; no code here relates it to time, date or timeAgo.
	 */
	public long timeStampInMillSec = 0;
	/**
	 * can_recommend, can_comment and isRead start true, while isBookMarked and isFav start false,
	 * so a new item reads as already read and open to recommendations and comments.
	 */
	public boolean can_recommend = true, can_comment = true, isRead = true, isBookMarked, isFav;
	/**
	 * Counts start at zero and use long.
	 */
	public long views, comments, likes;
	public String sharable="",date="";
	/**
	 * Starts null, unlike most other string fields.
	 */
	public String userPlusCount;
	/**
	 * Independent of can_recommend; isRecommendable and setRecommendable touch only this field, so
	 * the two flags can disagree.
	 */
	public boolean Recommendable=true;
	/**
	 * attempt_count is held as a string like the other fields on this line.
	 */
	public String optionalName=""  , optionalSubName = "", venue = "", quiz_mode = "" , question_mode = "",attempt_count="";
	public String text_subtype = "";
	//notification vars
	public String noti_id = "";
	/**
	 * These snake-case fields are reached through getAppId, getAppIcon, getNotiId,
	 * getNotiTimeStamp, getNotiAppData and getAppNotiTitle, whose names differ from the field
	 * names.
	 */
	public String app_id = "";
	public String app_icon = "";
	/**
	 * A string timestamp, separate from the long timeStampInMillSec.
	 */
	public String noti_time_stamp = ""; 
	public String app_data = "";
	public String app_noti_title = "";
	
    public ArrayList<QuizPagesVO> quizList = new ArrayList<QuizPagesVO>();
	
	
	public ArrayList<SlidesVO> _slideList = new ArrayList<SlidesVO>();
	public	ArrayList<GalleryImagesVO> image_url = new ArrayList<GalleryImagesVO>();
	public	ArrayList<FormBuilderVO> control_list = new ArrayList<FormBuilderVO>();
	
	/**
	 * A nested DataVO reached through getQuizVO and setQuizVO; it starts null, so readers must
	 * check before use.
	 */
	public DataVO oQuizVO;
	
	/**
	 * Built here and then replaced by the constructor, which makes a second PerishableVO after the
	 * initializers have run.
	 */
	public PerishableVO perishableVO = new PerishableVO();
	
	
	/**
	 * Non-null by default; only setNotificationVo(null) would leave it null.
	 */
	public NotificationsFeedsVO notificationVo = new NotificationsFeedsVO();
	
	public ThankYouContentVO thankYouContentVo = new ThankYouContentVO();
	
	/**
	 * Defaults to false; the accessors are isNotification and setNotification.
	 */
	public boolean isNotification = false;
	public String Inbox_id = "";
	/**
	 * Starts at zero; slidesSeen below is a separate string that nothing here derives from this
	 * value.
	 */
	public long slideWatchedTime=0;
	public String slidesSeen = "";
	
	public boolean  is_direct_link = false, can_email = false;
	
	public String upNextCid = "";
	
	public String notificationRedirectTo = "";
	public String hiddenPayload = "";
	/**
	 * Kept as raw text; nothing in this class parses it as JSON.
	 */
	public String notificationActionDataJsonArray = "";
	
	public String getNotificationActionDataJsonArray() {
		return notificationActionDataJsonArray;
	}

	public void setNotificationActionDataJsonArray(
			String notificationActionDataJsonArray) {
		this.notificationActionDataJsonArray = notificationActionDataJsonArray;
	}

	public String getHiddenPayload() {
		return hiddenPayload;
	}

	public void setHiddenPayload(String hiddenPayload) {
		this.hiddenPayload = hiddenPayload;
	}

	public String getAdmin_message() {
		return admin_message;
	}

	public void setAdmin_message(String admin_message) {
		this.admin_message = admin_message;
	}

	public String getArticle_source() {
		return article_source;
	}

	public void setArticle_source(String article_source) {
		this.article_source = article_source;
	}

	public void setUserName(String user_name){
		userName = user_name;
	}
	
	public void setUserProfileUrl(String user_profile_Url){
		userProfileUrl = user_profile_Url;
	}
	
	public String getUserName(){
		return userName;
	}
	
	public String getUserProfileUrl(){
		return userProfileUrl;
	}
	

	public long getTimeStampInMillSec() {
		return timeStampInMillSec;
	}

	public void setTimeStampInMillSec(long timeStampInMillSec) {
		this.timeStampInMillSec = timeStampInMillSec;
	}

	public String getContent_downloaddate() {
		return content_downloaddate;
	}

	public void setContent_downloaddate(String content_downloaddate) {
		this.content_downloaddate = content_downloaddate;
	}

	public String getUserPlusCount() {
		return userPlusCount;
	}

	public void setUserPlusCount(String userPlusCount) {
		this.userPlusCount = userPlusCount;
	}

	public String getTotal_result_count() {
		return total_result_count;
	}

	public void setTotal_result_count(String total_result_count) {
		this.total_result_count = total_result_count;
	}

	public String getAttempt_count() {
		return attempt_count;
	}

	public void setAttempt_count(String attempt_count) {
		this.attempt_count = attempt_count;
	}
	
	public String getQuiz_mode() {
		return quiz_mode;
	}

	public void setQuiz_mode(String quiz_mode) {
		this.quiz_mode = quiz_mode;
	}

	public String getQuestion_mode() {
		return question_mode;
	}

	public void setQuestion_mode(String question_mode) {
		this.question_mode = question_mode;
	}

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	/**
	 * Returns empty when the field holds null, because setOptionalName stores whatever it gets;
	 * after setOptionalName(null), this getter yields empty while reading the public field yields
	 * null.
	 */
	public String getOptionalName() {
		if(optionalName == null)
			return "";
		return optionalName;
	}

	public void setOptionalName(String optionalName) {
		this.optionalName = optionalName;
	}

	/**
	 * Same null-to-empty rule as getOptionalName.
	 */
	public String getOptionalSubName() {
		if(optionalSubName == null)
			return "";
		return optionalSubName;
	}

	public void setOptionalSubName(String optionalSubName) {
		this.optionalSubName = optionalSubName;
	}

	public String getGallery_thumb() {
		return gallery_thumb;
	}

	public void setGallery_thumb(String gallery_thumb) {
		this.gallery_thumb = gallery_thumb;
	}

	public String getModify_date() {
		return modify_date;
	}

	public void setModify_date(String modify_date) {
		this.modify_date = modify_date;
	}

	public String getContent_Open_Text() {
		return content_Open_Text;
	}

	public void setContent_Open_Text(String content_Open_Text) {
		this.content_Open_Text = content_Open_Text;
	}

	public String getHigh_thumb() {
		return high_thumb;
	}

	public void setHigh_thumb(String high_thumb) {
		this.high_thumb = high_thumb;
	}

	public String getLow_thumb() {
		return low_thumb;
	}

	public void setLow_thumb(String low_thumb) {
		this.low_thumb = low_thumb;
	}

	public long getViews() {
		return views;
	}

	public void setViews(long views) {
		this.views = views;
	}

	/**
	 * Reads Recommendable, not can_recommend.
	 */
	public boolean isRecommendable() {
		return Recommendable;
	}

	public void setRecommendable(boolean recommendable) {
		Recommendable = recommendable;
	}

	public long getComments() {
		return comments;
	}

	public void setComments(long comments) {
		this.comments = comments;
	}

	public long getLikes() {
		return likes;
	}

	public void setLikes(long likes) {
		this.likes = likes;
	}



	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	
	
	public String getTextSubtype() {
		return text_subtype;
	}

	public void setTextSubtype(String textSubtype) {
		this.text_subtype = textSubtype;
	}



	/**
	 * Field initializers run before this body, so perishableVO is first built by its initializer
	 * and then swapped for the instance made here; every other field keeps its initializer value.
	 */
	public DataVO(){
		perishableVO = new PerishableVO();
	}
	
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}


	public boolean isFav() {
		return isFav;
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}

	public boolean isBookMarked() {
		return isBookMarked;
	}

	public void setBookMarked(boolean isBookMarked) {
		this.isBookMarked = isBookMarked;
	}

	
	public String getText_from() {
		return text_from;
	}

	public void setText_from(String text_from) {
		this.text_from = text_from;
	}

	public String getText_source() {
		return text_source;
	}

	public void setText_source(String text_source) {
		this.text_source = text_source;
	}

	
	public String getCid(){
		return cid;
	}
	
	public void setCid(String cid){
		this.cid = cid;
	}
	
	/**
	 * Returns the stored list itself, so a caller's additions change this object's list. The
	 * setter likewise keeps the caller's reference, and passing null leaves later readers with
	 * null instead of an empty list.
	 */
	public ArrayList<RecommendedByVO> getRecommendedBYList() {
		return recommendedBYList;
	}

	public void setRecommendedBYList(
			ArrayList<RecommendedByVO> recommendedBYList) {
		this.recommendedBYList = recommendedBYList;
	}
	
	
	public String getText(){
		return text;
	}
	
	public void setText(String text){
		this.text = text;
	}
	
	
	public String getType(){
		return type;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	
	public String getFeed_id(){
		return feed_id;
	}
	
	public void setFeed_id(String feed_id){
		this.feed_id = feed_id;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	
	public String getSpeaker(){
		return speaker;
	}
	
	public void setSpeaker(String speaker){
		this.speaker = speaker;
	}
	
	
	public String getTime(){
		return time;
	}
	
	public void setTime(String time){
		this.time = time;
	}
	
	
	public String getThumburl(){
		return thumburl;
	}
	
	public void setThumburl(String thumburl){
		this.thumburl = thumburl;
	}
	
	
	public String getContentUrl(){
		return contentUrl;
	}
	
	public void setContentUrl(String contentUrl){
		this.contentUrl = contentUrl;
	}
	
	public String getLow_url(){
		return low_url;
	}
	
	public void setLow_url(String low_url){
		this.low_url = low_url;
	}
	
	public String getMed_url(){
		return med_url;
	}
	
	public void setMed_url(String med_url){
		this.med_url = med_url;
	}
	
	public String getHigh_url(){
		return high_url;
	}
	
	public void setHigh_url(String high_url){
		this.high_url = high_url;
	}
	
	public String getHigh_size(){
		return high_size;
	}
	
	public void setHigh_size(String high_size){
		this.high_size = high_size;
	}
	
	public String getMed_size(){
		return med_size;
	}
	
	public void setMed_size(String med_size){
		this.med_size = med_size;
	}
	
	public String getLow_size(){
		return low_size;
	}
	
	public void setLow_size(String low_size){
		this.low_size = low_size;
	}
	
	public String getAudioUrl(){
		return audioUrl;
	}
	
	public void setAudioUrl(String audioUrl){
		this.audioUrl = audioUrl;
	}

	public String getHtml_text(){
		return html_text;
	}

	public void setHtml_text(String html_text){
		this.html_text = html_text;
	}
	public String getAudio_size(){
		return audio_size;
	}
	
	public void setAudio_size(String audio_size){
		this.audio_size = audio_size;
	}
	
	
	public String getPdfUrl(){
		return pdfUrl;
	}
	
	public void setPdfUrl(String pdfUrl){
		this.pdfUrl = pdfUrl;
	}
	
	
	public String getPdf_size(){
		return pdf_size;
	}
	
	public void setPdf_size(String pdf_size){
		this.pdf_size = pdf_size;
	}
	
	public String getCategory(){
		return category;
	}
	
	public void setCategory(String category){
		this.category = category;
	}
	
	
	public String getTimeAgo(){
		return timeAgo;
	}
	
	public void setTimeAgo(String timeAgo){
		this.timeAgo = timeAgo;
	}
	
	public String getFeedAuthorUserId() {
		return feedAuthorUserId;
	}

	public void setFeedAuthorUserId(String feedAuthorUserId) {
		this.feedAuthorUserId = feedAuthorUserId;
	}
	
	/**
	 * Returns the live slide list, not a copy; set_slideList replaces the reference.
	 */
	public ArrayList<SlidesVO> get_slideList() {
		return _slideList;
	}

	public void set_slideList(ArrayList<SlidesVO> _slide_list) {
		this._slideList = _slide_list;
	}

	
	/**
	 * Despite the name this is a list of GalleryImagesVO; it is returned live, and setImage_url
	 * replaces the reference.
	 */
	public ArrayList<GalleryImagesVO> getImage_url() {
		return image_url;
	}

	public void setImage_url(ArrayList<GalleryImagesVO> image_url) {
		this.image_url = image_url;
	}
	
	/**
	 * Returns the live list of form controls; changes made through it are seen by every holder of
	 * this DataVO.
	 */
	public ArrayList<FormBuilderVO> getControl_list() {
		return control_list;
	}

	public void setControl_list(ArrayList<FormBuilderVO> control_list) {
		this.control_list = control_list;
	}

	

	

	/**
	 * Returns null until setQuizVO is called.
	 */
	public DataVO getQuizVO() {
		return oQuizVO;
	}

	public void setQuizVO(DataVO oQuizVO) {
		this.oQuizVO = oQuizVO;
	}

	

	/**
	 * Returns the live quiz page list, which starts empty.
	 */
	public ArrayList<QuizPagesVO> getQuizList() {
		return quizList;
	}

	public void setQuizList(ArrayList<QuizPagesVO> quizList) {
		this.quizList = quizList;
	}


	public boolean isCan_recommend() {
		return can_recommend;
	}

	public void setCan_recommend(boolean can_recommend) {
		this.can_recommend = can_recommend;
	}

	public boolean isCan_comment() {
		return can_comment;
	}

	public void setCan_comment(boolean can_comment) {
		this.can_comment = can_comment;
	}

	public String getSharable() {
		return sharable;
	}

	public void setSharable(String sharable) {
		this.sharable = sharable;
	}
	
	/**
	 * Gives every instance the same fixed text, not a description of its fields, and writes a
	 * debug log entry through Utils.logMessage on each call. Any string concatenation or debugger
	 * display of a DataVO therefore logs.
	 */
	@Override
	public String toString() {
		Utils.logMessage("d", "JANE DOE", "TO STRING CALLED");
		return "JANE DOE";
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isNotification() {
		return isNotification;
	}

	public void setNotification(boolean isNotification) {
		this.isNotification = isNotification;
	}

	public String getUpNextCid() {
		return upNextCid;
	}

	public void setUpNextCid(String upNextCid) {
		this.upNextCid = upNextCid;
	}

	/**
	 * Reads the app_icon field.
	 */
	public String getAppIcon() {
		return app_icon;
	}

	public void setAppIcon(String app_icon) {
		this.app_icon = app_icon;
	}

	/**
	 * Reads and writes the capitalised Inbox_id field, which starts empty.
	 */
	public String getInbox_id() {
		return Inbox_id;
	}

	public void setInbox_id(String inboxId) {
		Inbox_id = inboxId;
	}

	public String getAppId() {
		return app_id;
	}

	public void setAppId(String app_id) {
		this.app_id = app_id;
	}

	public String getNotiId() {
		return noti_id;
	}

	public void setNotiId(String noti_id) {
		this.noti_id = noti_id;
	}

	public String getNotiTimeStamp() {
		return noti_time_stamp;
	}

	public void setNotiTimeStamp(String noti_time_stamp) {
		this.noti_time_stamp = noti_time_stamp;
	}

	/**
	 * Reads the app_data field.
	 */
	public String getNotiAppData() {
		return app_data;
	}

	public void setNotiAppData(String app_data) {
		this.app_data = app_data;
	}

	public String getAppNotiTitle() {
		return app_noti_title;
	}

	public void setAppNotiTitle(String app_noti_title) {
		this.app_noti_title = app_noti_title;
	}

	public PerishableVO getPerishableVO() {
		return perishableVO;
	}

	public void setPerishableVO(PerishableVO perishableVO) {
		this.perishableVO = perishableVO;
	}

	public NotificationsFeedsVO getNotificationVo() {
		return notificationVo;
	}

	public void setNotificationVo(NotificationsFeedsVO notificationVo) {
		this.notificationVo = notificationVo;
	}

	public String getNotificationRedirectTo() {
		return notificationRedirectTo;
	}

	public void setNotificationRedirectTo(String notificationRedirectTo) {
		this.notificationRedirectTo = notificationRedirectTo;
	}

	public ThankYouContentVO getThankYouContentVo() {
		return thankYouContentVo;
	}

	public void setThankYouContentVo(ThankYouContentVO thankYouContentVo) {
		this.thankYouContentVo = thankYouContentVo;
	}

	public long getSlideWatchedTime() {
		return slideWatchedTime;
	}

	public void setSlideWatchedTime(long slideWatchedTime) {
		this.slideWatchedTime = slideWatchedTime;
	}

	public String getSlidesSeen() {
		return slidesSeen;
	}

	public void setSlidesSeen(String slidesSeen) {
		this.slidesSeen = slidesSeen;
	}

	/**
	 * Both flags here start false.
	 */
	public boolean isIs_direct_link() {
		return is_direct_link;
	}

	public void setIs_direct_link(boolean is_direct_link) {
		this.is_direct_link = is_direct_link;
	}

	public boolean isCan_email() {
		return can_email;
	}

	public void setCan_email(boolean can_email) {
		this.can_email = can_email;
	}

	
	
}
