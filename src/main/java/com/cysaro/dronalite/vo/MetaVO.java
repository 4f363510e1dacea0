package com.cysaro.dronalite.vo;

import java.util.ArrayList;

/**
 * @summary To Store Meta Data like category 
 *
 *
 */

public class MetaVO {
    /**
     * migrationDone starts false and actionPosition starts as "below" until a setter changes them.
     */
    public boolean migrationDone=false;
    /**
     * All three lists hold CategoryVO and start empty rather than null. They stay non-null until a
     * setter installs null.
     */
    public ArrayList<CategoryVO>categoryarray=new ArrayList<>(),authorarray=new ArrayList<>(),actionarray=new ArrayList<>();
    public String actionPosition="below";
    public AppVO applicationVO=new AppVO();
    public UserRegistrationDetailsVO userVO;
    /**
     * applicationVO and userVO are both built eagerly, so their getters are non-null after
     * construction.
     */
    public MetaVO() {

        setUserVO(new UserRegistrationDetailsVO());
    }
    /**
     * @return  actionPosition
     */
    public String getActionPosition() {
        return actionPosition;
    }
    /**
     * @return  actionarray
     */
    public ArrayList<CategoryVO> getActionarray() {
        // The getters return the stored lists themselves, so changes made by the caller show up
        // here.
        return actionarray;
    }
    /**
     * @return  applicationVO
     */
    public AppVO getApplicationVO() {
        return applicationVO;
    }
    /**
     * @return  authorarray
     */
    public ArrayList<CategoryVO> getAuthorarray() {
        return authorarray;
    }
    /**
     * @return  categoryarray
     */
    public ArrayList<CategoryVO> getCategoryarray() {
        return categoryarray;
    }
    /**
     * @return  userVO
     */
    public UserRegistrationDetailsVO getUserVO() {
        return userVO;
    }
    /**
     * @return  migrationDone
     */
    public boolean isMigrationDone() {
        return migrationDone;
    }
    /**
     * @param actionPosition to set
     */
    public void setActionPosition(String actionPosition) {
        this.actionPosition = actionPosition;
    }
    /**
     * @param actionarray to set
     */
    public void setActionarray(ArrayList<CategoryVO> actionarray) {
        // The setters store the given list or object without copying. Passing null replaces the
        // empty default.
        this.actionarray = actionarray;
    }
    /**
     * @param applicationVO to set
     */
    public void setApplicationVO(AppVO applicationVO) {
        this.applicationVO = applicationVO;
    }
    /**
     * @param authorarray to set
     */
    public void setAuthorarray(ArrayList<CategoryVO> authorarray) {
        this.authorarray = authorarray;
    }
    /**
     * @param categoryarray to set
     */
    public void setCategoryarray(ArrayList<CategoryVO> categoryarray) {
        this.categoryarray = categoryarray;
    }
    /**
     * @param migrationDone to set
     */
    public void setMigrationDone(boolean migrationDone) {
        this.migrationDone = migrationDone;
    }
    /**
     * @param userVO to set
     */
    public void setUserVO(UserRegistrationDetailsVO userVO) {
        this.userVO = userVO;
    }

}
