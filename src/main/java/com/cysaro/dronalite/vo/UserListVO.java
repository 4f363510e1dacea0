/*
 * Represents one selectable user in a list, with a name, a designation, an id, a last-activity
 * value and several display flags, and can travel between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two must change together. The overridden
 * getName, isChecked and setChecked methods expose the name and check state to SelectableItem
 * code.
 */
package com.cysaro.dronalite.vo;

import android.os.Parcel;
import android.os.Parcelable;

import shared.selection.SelectableItem;

public class UserListVO  implements SelectableItem, Parcelable {

    public String designation;
    public String name, fuid,lastActivityTime;
    /**
     * For objects made with the no-argument constructor, isRecommendongAllowed and exists default
     * to true, while isChecked and hide default to false; the Parcel constructor overwrites all
     * four.
     */
    public boolean isChecked,isRecommendongAllowed=true,exists=true,hide;

    public UserListVO(){
    }

    public UserListVO(Parcel in) {
        fuid = in.readString();
        name = in.readString();
        designation = in.readString();
        lastActivityTime = in.readString();
        // readValue returns an Object that is cast to Boolean and then unboxed. The value was
        // written as a boxed Boolean by writeValue, so reading the fields out of order would fail
        // at the cast or at the unboxing.
        isRecommendongAllowed = (Boolean) in.readValue(null);
        isChecked = (Boolean) in.readValue(null);
        exists = (Boolean) in.readValue(null);
        hide = (Boolean) in.readValue(null);
        actualIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fuid);
        parcel.writeString(name);
        parcel.writeString(designation);
        parcel.writeString(lastActivityTime);
        parcel.writeValue(isRecommendongAllowed);
        parcel.writeValue(isChecked);
        parcel.writeValue(exists);
        parcel.writeValue(hide);
        // actualIndex is written last and read last, although it is declared below the accessors.
        parcel.writeInt(actualIndex);
    }

    /**
     * MyCreator is an inner, non-static class, so building it needs an outer instance; a throwaway
     * UserListVO made with the no-argument constructor supplies that instance.
     */
    public static final Creator<UserListVO> CREATOR = new UserListVO().new MyCreator();

    public class MyCreator implements Creator<UserListVO> {

        @Override
        public UserListVO createFromParcel(Parcel source) {
            return new UserListVO(source);
        }

        @Override
        public UserListVO[] newArray(int size) {
            return new UserListVO[size];
        }
    }
    public String getDesignation() {
        return designation;
    }

    public String getFuid() {
        return fuid;
    }

    public String getLastActivityTime() {
        return lastActivityTime;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public void setLastActivityTime(String lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isRecommendongAllowed() {
        return isRecommendongAllowed;
    }

    public void setRecommendongAllowed(boolean recommendongAllowed) {
        isRecommendongAllowed = recommendongAllowed;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public int actualIndex;

    public int getActualIndex() {
        return actualIndex;
    }

    public void setActualIndex(int actualIndex) {
        this.actualIndex = actualIndex;
    }
}
