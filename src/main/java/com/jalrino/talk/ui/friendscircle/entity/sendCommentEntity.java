package com.jalrino.talk.ui.friendscircle.entity;

/** Reply to addReply: the comment as stored, ready to append to the moment's replies. */
public class sendCommentEntity {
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
        private MomentsBean.RepliesBean reply;

        public MomentsBean.RepliesBean getReply() {
            return reply;
        }

        public void setReply(MomentsBean.RepliesBean reply) {
            this.reply = reply;
        }
    }
}
