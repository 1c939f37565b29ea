package com.jalrino.talk.ui.friendscircle.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cell of the moment composer's photo grid: the local path (or uploaded URL) of a picked photo
 * or video; an empty path is the "add" cell. Kept across recreation as a Parcelable.
 */
public class PhotoEntity implements Parcelable {
    private String path;
    private int width;
    private int height;

    public PhotoEntity() {
    }

    protected PhotoEntity(Parcel in) {
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public String getPath() {
        return path;
    }

    /** Returns this entity, so a new cell can be made and filled in one expression. */
    public PhotoEntity setPath(String path) {
        this.path = path;
        return this;
    }

    public String getmPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<PhotoEntity> CREATOR = new Creator<PhotoEntity>() {
        @Override
        public PhotoEntity createFromParcel(Parcel in) {
            return new PhotoEntity(in);
        }

        @Override
        public PhotoEntity[] newArray(int size) {
            return new PhotoEntity[size];
        }
    };
}
