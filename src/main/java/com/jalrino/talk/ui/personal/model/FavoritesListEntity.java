/*
 * Plain holder for one page of the favorites list. The outer class carries the reply's code and
 * msg. Its ResultDataBean pairs the overall total with the entries of this page, and each entry is
 * a CollectsBean. The class exposes only getters and setters, so all checks on the values fall to
 * the code that reads them.
 */
package com.jalrino.talk.ui.personal.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of collect/list: code, msg and one page of the user's favorites.
 */
public class FavoritesListEntity {
    private String code;
    private String msg;
    /**
     * Null until setResultData is called, so check it before reading total or collects.
     */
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
        /** Number of favorites over all pages. */
        private int total;
        /**
         * Only the entries of the page that was asked for, so its size can be below total; for
         * example, total 45 with 20 entries here means more pages remain.
         */
        private List<CollectsBean> collects;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<CollectsBean> getCollects() {
            return collects;
        }

        public void setCollects(List<CollectsBean> collects) {
            this.collects = collects;
        }

        /**
         * One favorite, with the fields collect/create stored. type is 1 text, 2 image, 3 video
         * and 4 file; source is the sender's display name.
         */
        public static class CollectsBean implements Serializable {
            /**
             * Every value of an entry, numbers included, is kept as a String, so tests on type
             * ("1" to "4") need a string compare, and filesize or createtime must be parsed before
             * any arithmetic.
             */
            private String id;
            private String source;
            /**
             * Decides which of the other fields carry data: content for text, and fileurl,
             * filename, filesize and thumbnail for the media and file kinds.
             */
            private String type;
            private String content;
            private String filename;
            private String filesize;
            private String fileurl;
            private String thumbnail;
            /**
             * msgid and sessionid tie the favorite back to the chat message and the conversation
             * it was saved from; sessiontype tells what kind of conversation that was.
             */
            private String msgid;
            private String sessionid;
            private String sessiontype;
            /**
             * The file's hash, the same key the upload check uses to find out whether the file is
             * already stored.
             */
            private String file_hash;
            private String createtime;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getFilename() {
                return filename;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            public String getFilesize() {
                return filesize;
            }

            public void setFilesize(String filesize) {
                this.filesize = filesize;
            }

            public String getFileurl() {
                return fileurl;
            }

            public void setFileurl(String fileurl) {
                this.fileurl = fileurl;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }

            public String getMsgid() {
                return msgid;
            }

            public void setMsgid(String msgid) {
                this.msgid = msgid;
            }

            public String getSessionid() {
                return sessionid;
            }

            public void setSessionid(String sessionid) {
                this.sessionid = sessionid;
            }

            public String getSessiontype() {
                return sessiontype;
            }

            public void setSessiontype(String sessiontype) {
                this.sessiontype = sessiontype;
            }

            public String getFile_hash() {
                return file_hash;
            }

            public void setFile_hash(String file_hash) {
                this.file_hash = file_hash;
            }

            public String getCreatetime() {
                return createtime;
            }

            public void setCreatetime(String createtime) {
                this.createtime = createtime;
            }
        }
    }
}
