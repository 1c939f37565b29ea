/*
 * Plain holder for the discover page's menu reply. The code and msg fields sit beside a nested
 * list of entries, and each entry carries a type, title, icon and two unread markers. All access
 * goes through getters and setters.
 */
package com.jalrino.talk.ui.personal.model;

import java.util.List;

/**
 * Reply of fx/menus: the discover page's entries, one list per row.
 */
public class FoundResponse {
    private String code;
    private String msg;
    /**
     * The outer list is the rows and each inner list holds one row's entries in order; for example
     * [[moments], [games, other]] gives two rows, the second with two entries.
     */
    private List<List<ResultDataEntity>> resultData;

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

    public List<List<ResultDataEntity>> getResultData() {
        return resultData;
    }

    public void setResultData(List<List<ResultDataEntity>> resultData) {
        this.resultData = resultData;
    }

    public static class ResultDataEntity {
        /** Entry kind, e.g. 1 = moments, 9 = games. */
        private int type;
        private String title;
        private String icon;
        /**
         * unreadCount and hasNewContent are separate fields: one is a count and the other a flag,
         * and neither is derived from the other here.
         */
        private int unreadCount;
        private boolean hasNewContent;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        public boolean isHasNewContent() {
            return hasNewContent;
        }

        public void setHasNewContent(boolean hasNewContent) {
            this.hasNewContent = hasNewContent;
        }
    }
}
