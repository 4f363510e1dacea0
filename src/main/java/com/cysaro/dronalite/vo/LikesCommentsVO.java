/*
 * Carries one comment entry as plain strings: the comment's id, text and date, and the commenting
 * user's id, name and profile image URL. Getters and setters only read and write the public
 * fields, with no checks or conversion.
 */
package com.cysaro.dronalite.vo;

public class LikesCommentsVO {
	/**
	 * No field has an initializer, so every value on a new instance is null until it is set, and
	 * callers that display these must handle null. comment_date is kept as the raw string and is
	 * never parsed.
	 */
	public String comment_id,user_id,user_comment;
	public String comment_date,comment_by_user;
	public String user_profile_url;
	/**
	 * @return  comment_by_user
	 */
	public String getComment_by_user() {
		return comment_by_user;
	}
	/**
	 * @return  comment_date
	 */
	public String getComment_date() {
		return comment_date;
	}
	/**
	 * @return  comment_id
	 */
	public String getComment_id() {
		return comment_id;
	}
	/**
	 * @return  user_comment
	 */
	public String getUser_comment() {
		return user_comment;
	}
	/**
	 * @return  user_id
	 */
	public String getUser_id() {
		return user_id;
	}
	/**
	 * @return  user_profile_url
	 */
	public String getUser_profile_url() {
		return user_profile_url;
	}
	/**
	 * @param comment_by_user
	 */
	public void setComment_by_user(String comment_by_user) {
		this.comment_by_user = comment_by_user;
	}
	/**
	 * @param comment_date
	 */
	public void setComment_date(String comment_date) {
		this.comment_date = comment_date;
	}
	/**
	 * @param comment_id
	 */
	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}
	/**
	 * @param user_comment
	 */
	public void setUser_comment(String user_comment) {
		this.user_comment = user_comment;
	}
	/**
	 * @param user_id
	 */
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	/**
	 * @param user_profile_url
	 */
	public void setUser_profile_url(String user_profile_url) {
		this.user_profile_url = user_profile_url;
	}
	

}
