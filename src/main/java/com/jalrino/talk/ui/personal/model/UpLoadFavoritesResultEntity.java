package com.jalrino.talk.ui.personal.model;

/**
 * Reply of the favorite upload check (collect/initUpload and the tribe uploaded-favorite check)
 * for a file hash: resultData.file_exists tells whether the file is already stored, and
 * resultData.url is its address when it is.
 */
public class UpLoadFavoritesResultEntity {
    private String code;
    private String msg;
    private ResultDataBean resultData;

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

    public ResultDataBean getResultData() {
        return resultData;
    }

    public void setResultData(ResultDataBean resultData) {
        this.resultData = resultData;
    }

    public static class ResultDataBean {
        private boolean file_exists;
        private String url;

        public boolean isFile_exists() {
            return file_exists;
        }

        public void setFile_exists(boolean file_exists) {
            this.file_exists = file_exists;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
