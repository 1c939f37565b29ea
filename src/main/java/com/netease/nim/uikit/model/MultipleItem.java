/*
 * Holds one list entry (a type code, a url and a time string) for a multi-type list adapter, and
 * lets it travel inside a Parcel. writeToParcel writes the int, then url, then time. The protected
 * Parcel constructor reads them back in that same order, so the two must change together. CREATOR
 * sends unparceling through that constructor.
 */
package com.netease.nim.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultipleItem implements MultiItemEntity, Parcelable {
    public static final int TEXT = 1;
    public static final int IMG = 2;
    private int itemType;
    private String url;
    private String time;

    public static final Creator<MultipleItem> CREATOR = new Creator<MultipleItem>() {
        @Override
        public MultipleItem createFromParcel(Parcel in) {
            return new MultipleItem(in);
        }

        @Override
        public MultipleItem[] newArray(int size) {
            return new MultipleItem[size];
        }
    };

    /**
     * itemType is stored unchecked, so values other than TEXT or IMG are accepted.
     */
    public MultipleItem(int itemType, String url, String time) {
        this.itemType = itemType;
        this.url = url;
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemType);
        dest.writeString(this.url);
        dest.writeString(this.time);
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The read order must match writeToParcel exactly, or fields get swapped or misread.
     */
    protected MultipleItem(Parcel in) {
        this.itemType = in.readInt();
        this.url = in.readString();
        this.time = in.readString();
    }
}
