/*
 * Holds one page of the essence-file reply: a code and msg envelope, and a resultData with a total
 * count and a list of ListBean rows. The nested levels are Serializable, so a page or a single
 * file row can be passed in an Intent; the outer reply cannot.
 */
package com.jalrino.talk.ui.team.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the tribe essence-file query (TRIBE_ESSENCE_FILES): one page of shared files.
 */
public class TeamShareFileEssenceBean {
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
         * Stored as sent and never checked against list.size(). A pager can compare the number of
         * rows loaded so far with total to decide whether another page remains.
         */
        private int total;
        /**
         * May be null or empty on a page with no files, so callers should check it before
         * iterating.
         */
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean implements Serializable {
            private String id;
            /**
             * tid is a String here but a long in TeamSameBean's rows.
             */
            private String tid;
            /**
             * A numeric code that this class stores without interpreting.
             */
            private int type;
            private String filename;
            private String fileurl;
            /**
             * filesize and createtime stay strings, with no unit or date format applied here, so
             * display code must parse or format them itself.
             */
            private String filesize;
            private String thumbnail;
            private String createtime;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getFilename() {
                return filename;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            public String getFileurl() {
                return fileurl;
            }

            public void setFileurl(String fileurl) {
                this.fileurl = fileurl;
            }

            public String getFilesize() {
                return filesize;
            }

            public void setFilesize(String filesize) {
                this.filesize = filesize;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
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
