package com.jalrino.talk.ui.square.bean;

import java.io.Serializable;

/**
 * A picture of a square post: the local file in thumbnail until upload, then the uploaded url
 * and the compressed size.
 */
public class PicDataBean implements Serializable {
    private String url;
    private String thumbnail;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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
}
