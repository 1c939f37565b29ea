package com.jalrino.talk.bean;

import java.util.List;
import java.util.Map;

/**
 * A multipart form upload: text fields (mBodyMaps) and local files (mFileUrls) sent under one
 * part name (mFilesKeyName) with one media type (mFilesType).
 */
public class MultipartFromRequestBody {

    private String mFilesKeyName;
    private String mFilesType;
    private List<String> mFileUrls;
    private Map<String, String> mBodyMaps;

    public String getmFilesKeyName() {
        return mFilesKeyName;
    }

    public void setmFilesKeyName(String mFilesKeyName) {
        this.mFilesKeyName = mFilesKeyName;
    }

    public String getmFilesType() {
        return mFilesType;
    }

    public void setmFilesType(String mFilesType) {
        this.mFilesType = mFilesType;
    }

    public List<String> getmFileUrls() {
        return mFileUrls;
    }

    public void setmFileUrls(List<String> mFileUrls) {
        this.mFileUrls = mFileUrls;
    }

    public Map<String, String> getmBodyMaps() {
        return mBodyMaps;
    }

    public void setmBodyMaps(Map<String, String> mBodyMaps) {
        this.mBodyMaps = mBodyMaps;
    }
}
