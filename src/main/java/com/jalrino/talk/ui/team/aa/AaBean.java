/*
 * Carries one entry's id, name, head URI, price and type, all as strings, and can be passed
 * through an Android Parcel. writeToParcel and the Parcel constructor must list the fields in the
 * same order, because a Parcel stores values by position, not by name.
 */
package com.jalrino.talk.ui.team.aa;

import android.os.Parcel;
import android.os.Parcelable;

public class AaBean implements Parcelable {
    private String id;
    private String name;
    private String headUri;
    private String price;
    private String type;

    public String getHeadUri() {
        return headUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, name, headUri, price, type. A new field must be added at the same
        // position in the Parcel constructor, or every later field is read into the wrong member.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.headUri);
        dest.writeString(this.price);
        dest.writeString(this.type);
    }

    public AaBean() {

    }

    protected AaBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.headUri = in.readString();
        this.price = in.readString();
        this.type = in.readString();
    }

    /**
     * The Parcelable contract needs this static field named CREATOR. Android uses it to rebuild
     * single instances and arrays when reading a Parcel.
     */
    public static final Creator<AaBean> CREATOR = new Creator<AaBean>() {
        @Override
        public AaBean createFromParcel(Parcel source) {
            return new AaBean(source);
        }

        @Override
        public AaBean[] newArray(int size) {
            return new AaBean[size];
        }
    };

    public void setHeadUri(String headUri) {
        this.headUri = headUri;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }
}
