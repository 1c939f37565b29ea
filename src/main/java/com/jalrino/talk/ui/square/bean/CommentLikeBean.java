/*
 * Holds a reply envelope of code, msg and a result whose only content is the like id. An unset
 * like_id reads as 0 and an unset resultData as null.
 */
package com.jalrino.talk.ui.square.bean;

import java.io.Serializable;
import java.util.List;

/** Reply to liking a square comment: the new like id. */
public class CommentLikeBean implements Serializable {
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

    /**
     * Serializable like the outer class, because serializing the reply walks into this field.
     */
    public static class ResultDataBean implements Serializable {
        private int like_id;

        public int getLike_id() {
            return like_id;
        }

        public void setLike_id(int like_id) {
            this.like_id = like_id;
        }
    }
}
