/*
 * Carries the reply to a like or unlike action: a code and message string plus a result that holds
 * a single integer like id.
 */
package com.jalrino.talk.ui.friendscircle.entity;

import java.io.Serializable;

public class FirendCircleLikeUnlikeEntity implements Serializable {
    /**
     * Changing this id makes instances serialized under the old one fail to load.
     */
    private static final long serialVersionUID = 6344461684160756158L;
    private String code;
    private String msg;
    private ResultDataBean resultData;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultDataBean getResultData() {
        return resultData;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultData(ResultDataBean resultData) {
        this.resultData = resultData;
    }

    public static class ResultDataBean implements Serializable {
        private static final long serialVersionUID = 1024523993254893535L;

        /**
         * Stays 0 until set, since an int field cannot be null.
         */
        private int likeid;

        public int getLikeid() {
            return likeid;
        }

        public void setLikeid(int likeid) {
            this.likeid = likeid;
        }
    }
}
