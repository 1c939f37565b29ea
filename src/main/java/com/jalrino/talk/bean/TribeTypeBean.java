/*
 * Holds the tribe category list reply: code and msg, and resultData with the category rows and a
 * brandCategoryEnabled flag. Each row is a Serializable id, name and icon; nothing here filters
 * the rows by the flag.
 */
package com.jalrino.talk.bean;

import java.io.Serializable;
import java.util.List;

/** Reply of the tribe category list (TRIBE_TYPES): code, msg and resultData. */
public class TribeTypeBean {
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
         * Null until set, so callers check it before iterating.
         */
        private List<ListBean> list;
        /**
         * Primitive boolean, so it reads false until set; an unset flag and an explicit false look
         * the same.
         */
        private boolean brandCategoryEnabled;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public boolean isBrandCategoryEnabled() {
            return brandCategoryEnabled;
        }

        public void setBrandCategoryEnabled(boolean brandCategoryEnabled) {
            this.brandCategoryEnabled = brandCategoryEnabled;
        }

        /**
         * One category row, Serializable on its own while the wrapper above it is not.
         */
        public static class ListBean implements Serializable {
            /**
             * Primitive int id, 0 until set.
             */
            private int id;
            private String name;
            /**
             * The icon is kept as a string; nothing here loads or checks it.
             */
            private String icon;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }
    }
}
