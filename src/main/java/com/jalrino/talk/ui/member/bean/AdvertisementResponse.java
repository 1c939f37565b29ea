/*
 * Holds the advertisement reply: code and msg, plus a list of entries that each carry an id, image
 * URL, link URL and title. The object is built from the reply's JSON and cached in that form.
 * Getters and setters only move values; none check or convert them.
 */
package com.jalrino.talk.ui.member.bean;

import java.util.List;

/**
 * Reply of the advertisement request, cached as JSON in the prefs and read back by
 * AppApplication.getmAdvInfo.
 */
public class AdvertisementResponse {
    private String code;
    private String msg;
    /**
     * Null when the reply has no resultData; an empty array gives an empty list, so callers check
     * both cases.
     */
    private List<ResultDataEntity> resultData;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ResultDataEntity> getResultData() {
        return resultData;
    }

    public void setResultData(List<ResultDataEntity> resultData) {
        this.resultData = resultData;
    }

    /**
     * One advertisement; every field is a String and stays null when its key is missing.
     */
    public static class ResultDataEntity {
        private String id;
        private String imageUrl;
        private String linkUrl;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
