/*
 * Plain holder for the cloud-news reply: code and msg at the top, and a nested ResultDataBean with
 * the two record strings, each reached through its getter and setter.
 */
package com.jalrino.talk.ui.personal.model;

/**
 * Reply of the cloud-news read: the synced deleted (deleteinfo) and cleared (emptyinfo)
 * conversation records as the JSON text they were uploaded as.
 */
public class CloudNewsEntity {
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
         * Both fields hold JSON text rather than parsed lists, so a reader decodes them itself;
         * each stays null until its setter is called.
         */
        private String deleteinfo;
        private String emptyinfo;

        public String getDeleteinfo() {
            return deleteinfo;
        }

        public void setDeleteinfo(String deleteinfo) {
            this.deleteinfo = deleteinfo;
        }

        public String getEmptyinfo() {
            return emptyinfo;
        }

        public void setEmptyinfo(String emptyinfo) {
            this.emptyinfo = emptyinfo;
        }
    }
}
