/*
 * Holds the app search reply in three levels: a code and msg envelope, a resultData object, and
 * inside that the dataList of app entries. Only the two inner levels implement Serializable, so an
 * entry or the whole result can go into an Intent extra while the outer reply object cannot.
 */
package com.jalrino.talk.ui.team.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the app (game) search: resultData.dataList of apps with name, icon, download URL, package name and description.
 */
public class SearchAppRes {
    private String code;
    private String msg;
    /**
     * Null when the reply has no resultData, so callers must check it before calling getDataList.
     */
    private ResultDataEntity resultData;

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

    public ResultDataEntity getResultData() {
        return resultData;
    }

    public void setResultData(ResultDataEntity resultData) {
        this.resultData = resultData;
    }

    public static class ResultDataEntity implements Serializable {
        /**
         * May be null or empty, and it keeps the order in which the entries were filled in.
         */
        private List<DataListEntity> dataList;

        public List<DataListEntity> getDataList() {
            return dataList;
        }

        public void setDataList(List<DataListEntity> dataList) {
            this.dataList = dataList;
        }

        /**
         * Every field is a String stored as given, and nothing here parses or checks the URLs or
         * the package name.
         */
        public static class DataListEntity implements Serializable {
            private String name;
            private String iconUrl;
            private String downloadUrl;
            private String packageName;
            private String info;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            public String getPackageName() {
                return packageName;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            public String getInfo() {
                return info;
            }

            public void setInfo(String info) {
                this.info = info;
            }
        }
    }
}
