/*
 * Holds a user's registration and profile details: credentials, channel, contact, group, location,
 * about text, a readOnly string and a logout flag. All strings start as "", so the getters return
 * "" until a setter stores null. After that, only the getters for channel, designation, emailID,
 * name and password turn null back into "", while the rest return null.
 */
package com.cysaro.dronalite.vo;

public class UserRegistrationDetailsVO {

   /**
    * One declaration initializes twelve string fields to "".
    */
   public String password ="", channel ="", channel_id ="", userId ="", name ="", emailID ="", user_group ="", designation ="", user_profile_image ="", user_curr_country ="", user_curr_city ="", user_about ="";
  /**
   * Kept as a String rather than a boolean, and returned by getReadOnly exactly as stored.
   */
  public String readOnly = "";
    /**
     * A primitive boolean, so it starts false and can never be null.
     */
    public boolean logout;

    /**
     * Null-guarded: after setChannel(null), this returns "" rather than null, while the setter
     * itself stores null unchanged.
     */
    public String getChannel() {
        if(channel == null){
            return "";
        }else{
            return channel;
        }

    }

    /**
     * Unlike getChannel, this returns null if setChannel_id(null) was called.
     */
    public String getChannel_id() {
        return channel_id;
    }

    public String getDesignation() {
        if(designation == null){
            return "";
        }else{
            return designation;
        }

    }

    public String getEmailID() {
        if(emailID == null){
            return "";
        }else{
            return emailID;
        }
    }

    public String getName() {
        if(name == null){
            return "";
        }else{
            return name;
        }

    }

    public String getPassword() {
        if(password == null){
            return "";
        }else{
            return password;
        }

    }

    public String getReadOnly() {
        return readOnly;
    }

    /**
     * Returns null after setUserId(null), since this getter has no null guard; the same holds for
     * the other getters down to getUser_profile_image.
     */
    public String getUserId() {
        return userId;
    }

    public String getUser_about() {
        return user_about;
    }

    public String getUser_curr_city() {
        return user_curr_city;
    }

    public String getUser_curr_country() {
        return user_curr_country;
    }

    public String getUser_group() {
        return user_group;
    }

    public String getUser_profile_image() {
        return user_profile_image;
    }

    public boolean isLogout() {
        return logout;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReadOnly(String readOnly) {
        this.readOnly = readOnly;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUser_about(String user_about) {
        this.user_about = user_about;
    }

    public void setUser_curr_city(String user_curr_city) {
        this.user_curr_city = user_curr_city;
    }

    public void setUser_curr_country(String user_curr_country) {
        this.user_curr_country = user_curr_country;
    }

    public void setUser_group(String user_group) {
        this.user_group = user_group;
    }

    public void setUser_profile_image(String user_profile_image) {
        this.user_profile_image = user_profile_image;
    }
}
