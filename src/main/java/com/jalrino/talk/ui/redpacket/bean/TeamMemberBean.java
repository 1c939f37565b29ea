/*
 * Carries one team member's display name, character, initial and selected flag between Android
 * components as a Parcelable.
 */
package com.jalrino.talk.ui.redpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TeamMemberBean implements Parcelable {
    private String displayName;
    private String character;
    private String initial;
    private boolean selected;


    /**
     * Android needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<TeamMemberBean> CREATOR = new Creator<TeamMemberBean>() {
        @Override
        public TeamMemberBean createFromParcel(Parcel in) {
            return new TeamMemberBean(in);
        }

        @Override
        public TeamMemberBean[] newArray(int size) {
            return new TeamMemberBean[size];
        }
    };

    public TeamMemberBean() {
    }

    public String getCharacter() {
        return character;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getInitial() {
        return initial;
    }

    public boolean isSelected() {
        return selected;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayName);
        dest.writeString(this.character);
        dest.writeString(this.initial);
        // The boolean is written as one byte, 1 for true and 0 for false, and read back as true
        // for any non-zero byte.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    protected TeamMemberBean(Parcel in) {
        this.displayName = in.readString();
        this.character = in.readString();
        this.initial = in.readString();
        this.selected = in.readByte() != 0;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
