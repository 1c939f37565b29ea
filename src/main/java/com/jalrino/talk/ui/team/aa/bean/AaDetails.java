/*
 * Holds a list of per-account entries and one owner record, each made of strings such as account
 * id, money and order status. Every value is a String, so counts, minutes and money must be parsed
 * by whoever reads them. Any field stays null until it is set. Both nested classes are inner, not
 * static, so creating one directly needs an enclosing AaDetails, written as details.new
 * Aalistinfo().
 */
package com.jalrino.talk.ui.team.aa.bean;

import java.io.Serializable;
import java.util.List;

public class AaDetails implements Serializable {

    /**
     * Null until setList_info is called, because there is no default empty list.
     */
    private List<Aalistinfo> list_info;
    private Ownwrinfo owner_info;

    public List<Aalistinfo> getList_info() {
        return list_info;
    }

    public Ownwrinfo getOwner_info() {
        return owner_info;
    }

    public void setList_info(List<Aalistinfo> list_info) {
        this.list_info = list_info;
    }

    public void setOwner_info(Ownwrinfo owner_info) {
        this.owner_info = owner_info;
    }

    /**
     * As an inner class, each instance holds a hidden reference to the AaDetails that created it.
     * Java serialization writes that enclosing object along with the entry.
     */
    public class Aalistinfo implements Serializable{

        private String accid;
        private String money;
        private String orderstatus;
        private String type;

        public String getAccid() {
            return accid;
        }

        public String getMoney() {
            return money;
        }

        public String getOrderstatus() {
            return orderstatus;
        }

        public String getType() {
            return type;
        }

        public void setAccid(String accid) {
            this.accid = accid;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setOrderstatus(String orderstatus) {
            this.orderstatus = orderstatus;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * The owner record adds count, expiry and timing fields to the per-account ones. allCount and
     * succCount are kept as text, so comparing them needs parsing first.
     */
    public class Ownwrinfo implements Serializable{

        private String accid;
        private String allCount;
        private String is_payee_mark;
        private String isExpire;
        private String money;
        private String orderstatus;
        private String overall_order_status;
        private String remainMinute;
        private String succCount;
        private String type;
        public String getAccid() {
            return accid;
        }

        public String getAllCount() {
            return allCount;
        }

        /**
         * getCando and getIs_payee_mark return the same is_payee_mark field, and setCando and
         * setIs_payee_mark both write it. A change made through either name shows through the
         * other.
         */
        public String getCando() {
            return is_payee_mark;
        }

        public String getIsExpire() {
            return isExpire;
        }

        public String getIs_payee_mark() {
            return is_payee_mark;
        }

        public String getMoney() {
            return money;
        }

        public String getOrderstatus() {
            return orderstatus;
        }

        public String getOverall_order_status() {
            return overall_order_status;
        }

        /**
         * Remaining minutes are stored as text, so a caller computing a countdown has to parse the
         * value and handle null or non-numeric input itself.
         */
        public String getRemainMinute() {
            return remainMinute;
        }

        public String getSuccCount() {
            return succCount;
        }

        public String getType() {
            return type;
        }

        public void setAccid(String accid) {
            this.accid = accid;
        }

        public void setAllCount(String allCount) {
            this.allCount = allCount;
        }

        public void setCando(String is_payee_mark) {
            this.is_payee_mark = is_payee_mark;
        }

        public void setIsExpire(String isExpire) {
            this.isExpire = isExpire;
        }

        public void setIs_payee_mark(String is_payee_mark) {
            this.is_payee_mark = is_payee_mark;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setOrderstatus(String orderstatus) {
            this.orderstatus = orderstatus;
        }

        public void setOverall_order_status(String overall_order_status) {
            this.overall_order_status = overall_order_status;
        }

        public void setRemainMinute(String remainMinute) {
            this.remainMinute = remainMinute;
        }

        public void setSuccCount(String succCount) {
            this.succCount = succCount;
        }

        public void setType(String type) {
            this.type = type;
        }
    }


}
