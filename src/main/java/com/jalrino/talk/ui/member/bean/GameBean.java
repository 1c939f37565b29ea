/*
 * Holds one page of the game list: code and msg wrap a resultData object whose data list holds the
 * games, each with a name and image URL. Plain getters and setters only.
 */
package com.jalrino.talk.ui.member.bean;

import java.util.List;

/**
 * Reply of the game list: one page of games.
 */
public class GameBean {
    private String code;
    private String msg;
    /**
     * The games sit one level deeper, under resultData.data, not directly in resultData.
     */
    private ResultData resultData;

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

    public ResultData getResultData() {
        return resultData;
    }

    public void setResultData(ResultData resultData) {
        this.resultData = resultData;
    }

    /**
     * Null data means the key was absent; an empty list means a page with no games.
     */
    public static class ResultData {
        private List<DataItem> data;

        public List<DataItem> getData() {
            return data;
        }

        public void setData(List<DataItem> data) {
            this.data = data;
        }

        public static class DataItem {
            private String name;
            /**
             * The snake_case name matches the reply's key, so its accessors keep the same
             * spelling.
             */
            private String img_url;

            public String getImg_url() {
                return img_url;
            }

            public void setImg_url(String img_url) {
                this.img_url = img_url;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
