/*
 * Holds a tribe's highlight message list reply: code, msg and resultData, which here is the list
 * of message rows itself. Each row carries the message's text fields, a numeric content type, and
 * raw strings for body_json and createtime, none of which are parsed here.
 */
package com.jalrino.talk.bean;

import java.io.Serializable;
import java.util.List;

/** Reply of a tribe's highlight (essence) message list. */
public class TribeHighlightMsgBean {
    private String code;
    private String msg;
    private List<ListBean> resultData;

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

    public List<ListBean> getResultData() {
        return resultData;
    }

    public void setResultData(List<ListBean> resultData) {
        this.resultData = resultData;
    }

    public static class ListBean implements Serializable {
        /**
         * Primitive int, so a new row reads 0 until set, the same as a real id of 0.
         */
        private int id;
        private String tid;
        private String title;
        private String intro;
        private String content;
        /**
         * Kept as a bare int with no constants in this class; it reads 0 until set.
         */
        private int content_type;
        /**
         * Kept as JSON text; nothing here parses it, so a caller must parse it and handle
         * malformed text itself.
         */
        private String body_json;
        private String sender_name;
        /**
         * A raw string; no date format is applied or checked here.
         */
        private String createtime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getContent_type() {
            return content_type;
        }

        public void setContent_type(int content_type) {
            this.content_type = content_type;
        }

        public String getBody_json() {
            return body_json;
        }

        public void setBody_json(String body_json) {
            this.body_json = body_json;
        }

        public String getSender_name() {
            return sender_name;
        }

        public void setSender_name(String sender_name) {
            this.sender_name = sender_name;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }
}
