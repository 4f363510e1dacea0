/*
 * A Serializable record of who made a recommendation: a user id, a display name and a profile
 * image URL, all kept as strings.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class RecommendedByVO  implements Serializable{
    /**
     * Each starts as an empty string rather than null, so a default instance has usable values.
     * The setters still accept null and store it unchanged.
     */
    public String recomm_uid="",recomm_user_name="",recomm_user_profile_url="";

    /**
     * @return  recomm_uid
     */
    public String getRecomm_uid() {
        return recomm_uid;
    }
    /**
     * @return  recomm_user_name
     */
    public String getRecomm_user_name() {
        return recomm_user_name;
    }

    /**
     * @return  recomm_user_profile_url
     */
    public String getRecomm_user_profile_url() {
        return recomm_user_profile_url;
    }
    /**
     * @param recomm_uid to set
     */
    public void setRecomm_uid(String recomm_uid) {
        this.recomm_uid = recomm_uid;
    }
    /**
     * @param recomm_user_name to set
     */
    public void setRecomm_user_name(String recomm_user_name) {
        this.recomm_user_name = recomm_user_name;
    }
    /**
     * @param recomm_user_profile_url to set
     */
    public void setRecomm_user_profile_url(String recomm_user_profile_url) {
        this.recomm_user_profile_url = recomm_user_profile_url;
    }
}
