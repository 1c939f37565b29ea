/*
 * Models a server reply with a code, a message and one result record that describes a single red
 * packet claim. RedPacketDetailsAdapter reads the record's taccid, endtime and money to fill a
 * row.
 */
package com.jalrino.talk.ui.redpacket.bean;

import java.io.Serializable;

public class RedPacketMessageBean implements Serializable {

    /**
     * A single record, not a list, unlike the resultData of RedPacketResultBean.
     */
    private ResultDataBean resultData;
    private String code;
    private String msg;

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

    /**
     * Each instance is one claim, and the adapter builds one row for each instance in its list.
     */
    public static class ResultDataBean implements Serializable {

        /**
         * content, ticon and tname are typed Object, so they hold whatever value type the parsed
         * reply gives and need a cast or toString before use.
         */
        private Object content;
        private String endtime;
        private String expiretime;
        private String faccid;
        private double money;
        /**
         * RedPacketDetailsAdapter uses this as the account key for the local friend lookup; a null
         * value skips avatar, name and time for that row.
         */
        private String taccid;
        private double tax;
        private Object ticon;
        private Object tname;

        public Object getContent() {
            return content;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getExpiretime() {
            return expiretime;
        }

        public String getFaccid() {
            return faccid;
        }

        public double getMoney() {
            return money;
        }

        public String getTaccid() {
            return taccid;
        }

        public double getTax() {
            return tax;
        }

        public Object getTicon() {
            return ticon;
        }

        public Object getTname() {
            return tname;
        }

        public void setContent(Object content) {
            this.content = content;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setExpiretime(String expiretime) {
            this.expiretime = expiretime;
        }

        public void setFaccid(String faccid) {
            this.faccid = faccid;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public void setTaccid(String taccid) {
            this.taccid = taccid;
        }

        public void setTax(double tax) {
            this.tax = tax;
        }

        public void setTicon(Object ticon) {
            this.ticon = ticon;
        }

        public void setTname(Object tname) {
            this.tname = tname;
        }
    }
}
