/*
 * Models one entry of a notification feed. It holds a string id, date, type and message, plus
 * three nested records: the content involved, the user it came from and the user it is for, along
 * with a list of further target users. Every field type is Serializable, so an instance can be
 * written with Java serialization together with its nested records. The seven-argument constructor
 * fills the core strings and nested records, while content_from, content_mode and the list are
 * reached only through their setters or fields.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationsFeedsVO implements Serializable {
    /**
     * These strings start empty rather than null, so a default-constructed feed can be shown or
     * compared without null checks on these four.
     */
    public String mNotificationId = "";
    public String mNotificationDate = "";
    public String mNotificationType = "";
    public String mNotificationMessage = "";

    /**
     * These three have no initializer. They stay null after the default constructor, or hold
     * whatever the seven-argument constructor received, which may also be null.
     */
    public NotificationForContentVO mNotificationForContentVO;
    public NotificationFromUserVO mNotificationFromUserVO;
    public NotificationForUserVO mNotificationForUserVO;

    /**
     * Neither constructor sets these, so they remain empty strings until setContent_from or
     * setContent_mode is called.
     */
    public String	content_from="",content_mode="";
    /**
     * Starts as an empty list. The getter hands out this same list, so adding to the returned list
     * changes this feed's list directly.
     */
    public ArrayList<NotificationForUserVO> notificationForUserVOList = new ArrayList<>();

    /**
     * @return  content_from
     */
    public String getContent_from() {
        return content_from;
    }
    /**
     * @return  content_mode
     */
    public String getContent_mode() {
        return content_mode;
    }
    /**
     * @return  notificationForUserVOList
     */
    public ArrayList<NotificationForUserVO> getNotificationForUserVOList() {
        return notificationForUserVOList;
    }

    /**
     * @return  mNotificationDate
     */
    public String getmNotificationDate() {
        return mNotificationDate;
    }

    /**
     * @return  mNotificationForContentVO
     */
    public NotificationForContentVO getmNotificationForContentVO() {
        return mNotificationForContentVO;
    }

    /**
     * @return  mNotificationForUserVO
     */
    public NotificationForUserVO getmNotificationForUserVO() {
        return mNotificationForUserVO;
    }

    /**
     * @return  mNotificationFromUserVO
     */
    public NotificationFromUserVO getmNotificationFromUserVO() {
        return mNotificationFromUserVO;
    }

    /**
     * @return  mNotificationId
     */
    public String getmNotificationId() {
        return mNotificationId;
    }

    /**
     * @return  mNotificationMessage
     */
    public String getmNotificationMessage() {
        return mNotificationMessage;
    }

    /**
     * @return  mNotificationType
     */
    public String getmNotificationType() {
        return mNotificationType;
    }
    /**
     *@param cContentfrom
     */
    public void setContent_from(String cContentfrom) {
        this.content_from = cContentfrom;
    }
    /**
     *@param cContentmode
     */
    public void setContent_mode(String cContentmode) {
        this.content_mode = cContentmode;
    }
    /**
     * @param notificationForUserVOList to set
     */
    public void setNotificationForUserVOList(ArrayList<NotificationForUserVO> notificationForUserVOList) {
        // Stores the caller's list reference itself. Passing null replaces the empty default, and
        // later callers of the getter then receive null.
        this.notificationForUserVOList = notificationForUserVOList;
    }
    /**
     * @param mNotificationDate to set
     */
    public void setmNotificationDate(String mNotificationDate) {
        this.mNotificationDate = mNotificationDate;
    }

    /**
     * @param mNotificationForContentVO to set
     */
    public void setmNotificationForContentVO(NotificationForContentVO mNotificationForContentVO) {
        this.mNotificationForContentVO = mNotificationForContentVO;
    }

    /**
     * @param mNotificationForUserVO to set
     */
    public void setmNotificationForUserVO(NotificationForUserVO mNotificationForUserVO) {
        this.mNotificationForUserVO = mNotificationForUserVO;
    }

    /**
     * @param mNotificationFromUserVO to set
     */
    public void setmNotificationFromUserVO(NotificationFromUserVO mNotificationFromUserVO) {
        this.mNotificationFromUserVO = mNotificationFromUserVO;
    }

    /**
     * @param mNotificationId to set
     */
    public void setmNotificationId(String mNotificationId) {
        this.mNotificationId = mNotificationId;
    }

    /**
     * @param mNotificationMessage to set
     */
    public void setmNotificationMessage(String mNotificationMessage) {
        this.mNotificationMessage = mNotificationMessage;
    }

    /**
     * @param mNotificationType to set
     */
    public void setmNotificationType(String mNotificationType) {
        this.mNotificationType = mNotificationType;
    }

    /**
     * Constructor to create NotificationsFeedsVO object
     * @param mNotificationId
     * @param mNotificationDate
     * @param mNotificationType
     * @param mNotificationMessage
     * @param mNotificationForContentVO
     * @param mNotificationFromUserVO
     * @param mNotificationForUserVO
     */
    public NotificationsFeedsVO(String mNotificationId, String mNotificationDate, String mNotificationType, String mNotificationMessage, NotificationForContentVO mNotificationForContentVO, NotificationFromUserVO mNotificationFromUserVO, NotificationForUserVO mNotificationForUserVO) {
        // These are plain reference assignments: the nested records are shared with the caller,
        // not copied, so later changes to them show through this feed.
        this.mNotificationId = mNotificationId;
        this.mNotificationDate = mNotificationDate;
        this.mNotificationType = mNotificationType;
        this.mNotificationMessage = mNotificationMessage;
        this.mNotificationForContentVO = mNotificationForContentVO;
        this.mNotificationFromUserVO = mNotificationFromUserVO;
        this.mNotificationForUserVO = mNotificationForUserVO;
    }

    /**
     * Default Constructor
     */
    public NotificationsFeedsVO() {
    }
}
