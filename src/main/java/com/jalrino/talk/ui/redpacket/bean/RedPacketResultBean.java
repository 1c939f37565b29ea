/*
 * Models the server reply for a group red packet's details: a code, a message and one result
 * record holding the totals and the list of individual claims. FlockRedPacketDetailsAdapter binds
 * each entry of that list to a row, reading its ticon, tname, endtime and money.
 */
package com.jalrino.talk.ui.redpacket.bean;

import java.io.Serializable;
import java.util.List;

public class RedPacketResultBean implements Serializable {

    /**
     * Unlike RedPacketMessageBean, the result record here wraps a whole list of claims plus
     * totals.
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

    public static class ResultDataBean implements Serializable {

        private String faccid;
        /**
         * Both counts are ints, so an unset value reads as 0 rather than null.
         */
        private int receivenum;
        /**
         * The total amount is a String here while each claim's money is a double, so sums or
         * comparisons need parsing first.
         */
        private String totalfee;
        private int totalnum;
        /**
         * The adapter takes this list as its data, so its order is the row order.
         */
        private List<CxuserredpackagelistBean> cxuserredpackagelist;

        public List<CxuserredpackagelistBean> getCxuserredpackagelist() {
            return cxuserredpackagelist;
        }

        public String getFaccid() {
            return faccid;
        }

        public int getReceivenum() {
            return receivenum;
        }

        public String getTotalfee() {
            return totalfee;
        }

        public int getTotalnum() {
            return totalnum;
        }

        public void setCxuserredpackagelist(List<CxuserredpackagelistBean> cxuserredpackagelist) {
            this.cxuserredpackagelist = cxuserredpackagelist;
        }

        public void setFaccid(String faccid) {
            this.faccid = faccid;
        }

        public void setReceivenum(int receivenum) {
            this.receivenum = receivenum;
        }

        /**
         * Unlike the other setters it returns this, so calls can be chained.
         */
        public ResultDataBean setTotalfee(String totalfee) {
            this.totalfee = totalfee;
            return this;
        }

        public void setTotalnum(int totalnum) {
            this.totalnum = totalnum;
        }

        /**
         * One claim in the list; the adapter matches the best-luck entry against these objects by
         * reference, so that entry must come from this same list.
         */
        public static class CxuserredpackagelistBean implements Serializable {

            private Object content;
            private String endtime;
            private String expiretime;
            private String faccid;
            /**
             * The adapter formats money with two decimals after converting it to a float.
             */
            private double money;
            private String taccid;
            private double tax;
            /**
             * ticon is typed Object, and the adapter calls toString on it to get the image address
             * it loads.
             */
            private Object ticon;
            /**
             * tname is a String here but an Object in RedPacketMessageBean's record, so the two
             * claim types are not interchangeable.
             */
            private String tname;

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

            public String getTname() {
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

            public void setTname(String tname) {
                this.tname = tname;
            }
        }
    }
}
