/*
 * Holds the v2 contact-match reply: code and msg, plus a list of the matched registered users,
 * each with accid, name, avatar and phone. Plain getters and setters carry the values with no
 * checks.
 */
package com.jalrino.talk.ui.member.bean;

import java.util.List;

/**
 * Reply of the phone-contacts match (v2): the registered users among the uploaded numbers.
 */
public class ContactMobileV2Bean {
    private String code;
    private String msg;
    /**
     * Null when resultData is absent; an empty list means none of the uploaded numbers matched.
     */
    private List<MatchedUser> resultData;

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

    public List<MatchedUser> getResultData() {
        return resultData;
    }

    public void setResultData(List<MatchedUser> resultData) {
        this.resultData = resultData;
    }

    /**
     * One matched user; phone is the number that matched, and the other fields identify the user.
     */
    public static class MatchedUser {
        private String accid;
        private String name;
        private String avatar;
        private String phone;

        public String getAccid() {
            return accid;
        }

        public void setAccid(String accid) {
            this.accid = accid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
