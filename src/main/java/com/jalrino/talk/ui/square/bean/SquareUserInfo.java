/*
 * Holds a response envelope whose result wraps one user record, three levels deep: SquareUserInfo,
 * then ResultDataBean, then UserBean. Every level is a plain Serializable bean with getters and
 * setters and no logic, so a caller walks getResultData().getUser() and must null-check each step.
 * The int fields are primitives and read as 0 when never set.
 */
package com.jalrino.talk.ui.square.bean;

import java.io.Serializable;
import java.util.List;

/** The current user's square identity (getSquareUserInfo / getSquareUser). */
public class SquareUserInfo implements Serializable {
    /**
     * Stored as a string, so status checks must compare strings.
     */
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

    /**
     * Carries a single user and nothing else, so a missing user shows up as a null from getUser
     * rather than as an empty list.
     */
    public static class ResultDataBean implements Serializable {
        private UserBean user;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        /**
         * Accessor names keep the underscores of their fields, for example getFreeze_status for
         * freeze_status. The underscores stay when a field is renamed, so that the getter and
         * setter pairs still match.
         */
        public static class UserBean implements Serializable {
            /**
             * Primitive ints default to 0, so a field left unset cannot be told apart from an
             * explicit 0 value.
             */
            private int id;
            private int gender;
            private int status;
            /**
             * Holds only an int; this class gives no meaning to its values.
             */
            private int freeze_status;
            private int freeze_type;
            /**
             * Holds an int switch like comment_notify below; no mapping from value to meaning is
             * defined here.
             */
            private int like_notify;
            private int comment_notify;
            /**
             * A string identifier distinct from the numeric id above; the two are stored
             * independently and never cross-checked.
             */
            private String accid;
            private String nickname;
            private String avatar;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getFreeze_status() {
                return freeze_status;
            }

            public void setFreeze_status(int freeze_status) {
                this.freeze_status = freeze_status;
            }

            public int getFreeze_type() {
                return freeze_type;
            }

            public void setFreeze_type(int freeze_type) {
                this.freeze_type = freeze_type;
            }

            public int getLike_notify() {
                return like_notify;
            }

            public void setLike_notify(int like_notify) {
                this.like_notify = like_notify;
            }

            public int getComment_notify() {
                return comment_notify;
            }

            public void setComment_notify(int comment_notify) {
                this.comment_notify = comment_notify;
            }

            public String getAccid() {
                return accid;
            }

            public void setAccid(String accid) {
                this.accid = accid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }
    }
}
