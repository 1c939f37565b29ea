/*
 * Models a friends-circle list response: a code and message string plus a result with a user, a
 * followed value kept as a string, a list of moments and a list of friend strings. All classes are
 * Serializable with fixed ids, and most of the result's setters return this for chaining.
 */
package com.jalrino.talk.ui.friendscircle.entity;

import java.io.Serializable;
import java.util.List;

public class FriendsCircleListEntity implements Serializable {
    private static final long serialVersionUID = -5686180904430592502L;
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
        private static final long serialVersionUID = -6626503610300732105L;

        private UserBean user;
        /**
         * Kept as a String rather than a boolean; no conversion happens here.
         */
        private String followed;
        private List<MomentsBean> moments;
        /**
         * Null until set; the setter keeps the list it is given.
         */
        private List<String> friends;

        public String getFollowed() {
            return followed;
        }

        public List<MomentsBean> getMoments() {
            return moments;
        }

        public UserBean getUser() {
            return user;
        }

        public ResultDataBean setFollowed(String followed) {
            this.followed = followed;
            return this;
        }

        public ResultDataBean setFriends(List<String> friends) {
            this.friends = friends;
            return this;
        }

        public List<String> getFriends() {
            return friends;
        }

        /**
         * Returns void, unlike the other result setters, so it cannot sit inside a chain.
         */
        public void setMoments(List<MomentsBean> moments) {
            this.moments = moments;
        }

        public ResultDataBean setUser(UserBean user) {
            this.user = user;
            return this;
        }
    }

    /**
     * Int fields stay 0 and String fields null until set.
     */
    public static class UserBean implements Serializable {
        private static final long serialVersionUID = -8019759211569941270L;
        private int id;
        private String name;
        private String icon;
        private String accid;
        /**
         * Raw string time, not parsed here.
         */
        private String create_time;
        private int status;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getAccid() {
            return accid;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getStatus() {
            return status;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setAccid(String accid) {
            this.accid = accid;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
