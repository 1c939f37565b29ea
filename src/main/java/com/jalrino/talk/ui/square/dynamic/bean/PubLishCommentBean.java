/*
 * Holds the reply to publishing a square comment: string status fields plus resultData carrying
 * the new comment's id, all through plain getters and setters.
 */
package com.jalrino.talk.ui.square.dynamic.bean;

import java.io.Serializable;
import java.util.List;

/** Reply to publishing a square comment: the new comment id. */
public class PubLishCommentBean implements Serializable {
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

    public static class ResultDataBean implements Serializable {
        /**
         * A primitive int, so it reads 0 rather than null until it is set.
         */
        private int comment_id;

        public int getComment_id() {
            return comment_id;
        }

        public void setComment_id(int comment_id) {
            this.comment_id = comment_id;
        }
    }
}
