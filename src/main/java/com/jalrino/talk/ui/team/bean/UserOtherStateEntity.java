/*
 * Holds the user status reply: a code and msg envelope, and a resultData with raw profile and
 * account values. The class only stores these values; the meanings of the status codes are applied
 * by the callers. needkick is a string, not a boolean, so it has to be compared as text.
 */
package com.jalrino.talk.ui.team.bean;

import java.io.Serializable;

/**
 * Reply of the user status request (OTHER_USER_STATE): profile basics, account status (0 with needkick "true" = banned, 4 = cancelled) and the real-name and virtual-account flags.
 */
public class UserOtherStateEntity {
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
        private String accid;
        private String name;
        private String icon;
        private String cx_no;
        /**
         * A primitive int, so a missing status reads 0, the same value the class comment gives for
         * a ban. A missing status should only count as banned together with needkick being "true".
         */
        private int status;
        /**
         * Compared as text: "true".equals(getNeedkick()) gives false for null and also for "TRUE".
         */
        private String needkick;
        /**
         * is_real_name and is_virtual are int flags that read 0 when absent, so 0 cannot be told
         * apart from "not sent".
         */
        private int is_real_name;
        private int is_virtual;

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

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getCx_no() {
            return cx_no;
        }

        public void setCx_no(String cx_no) {
            this.cx_no = cx_no;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getNeedkick() {
            return needkick;
        }

        public void setNeedkick(String needkick) {
            this.needkick = needkick;
        }

        public int getIs_real_name() {
            return is_real_name;
        }

        public void setIs_real_name(int is_real_name) {
            this.is_real_name = is_real_name;
        }

        public int getIs_virtual() {
            return is_virtual;
        }

        public void setIs_virtual(int is_virtual) {
            this.is_virtual = is_virtual;
        }
    }
}
