/*
 * Holds one page of comment replies from a response: a code and message string pair plus a result
 * whose only content is the reply list. Every class here is Serializable with a fixed
 * serialVersionUID, so a stored or passed instance stays readable while the fields stay
 * compatible.
 */
package com.jalrino.talk.ui.friendscircle.entity;

import java.io.Serializable;
import java.util.List;

public class CommentPaginationEntity implements Serializable {
    private static final long serialVersionUID = -2847598249730689490L;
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
        private static final long serialVersionUID = 7015004912606119405L;
        /**
         * Null until set; the setter keeps the given list itself rather than a copy.
         */
        private List<MomentsBean.RepliesBean> replies;

        public List<MomentsBean.RepliesBean> getReplies() {
            return replies;
        }

        public void setReplies(List<MomentsBean.RepliesBean> replies) {
            this.replies = replies;
        }
    }
}
