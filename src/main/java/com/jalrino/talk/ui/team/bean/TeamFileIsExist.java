/*
 * Holds the file-exists reply: the code and msg envelope, plus a resultData with a primitive exist
 * flag and the stored file URL.
 */
package com.jalrino.talk.ui.team.bean;

/**
 * Reply of the tribe file-exists check (TRIBE_FILE_EXISTS) for a file hash.
 */
public class TeamFileIsExist {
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
        /**
         * A primitive boolean reads false when the value is absent, so "not present" and "missing
         * from the reply" look the same.
         */
        private boolean exist;
        private String fileurl;

        public boolean getExist() {
            return exist;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }

        public String getFileurl() {
            return fileurl;
        }

        public void setFileurl(String fileurl) {
            this.fileurl = fileurl;
        }
    }
}
