/*
 * Pairs two lists, one of paying accounts and one of receiving accounts, with each entry holding
 * an account id and an amount as strings. The lists are independent: nothing here links a payer to
 * a payee or checks that the totals agree.
 */
package com.jalrino.talk.ui.team.aa.bean;

import java.io.Serializable;
import java.util.List;

public class AaPayinfo implements Serializable {

    private List<Payinfo> pay_infos;
    private List<Payeeinfo> payee_infos;

    public List<Payinfo> getPay_infos() {
        return pay_infos;
    }

    public List<Payeeinfo> getPayee_infos() {
        return payee_infos;
    }

    public void setPay_infos(List<Payinfo> pay_infos) {
        this.pay_infos = pay_infos;
    }

    public void setPayee_infos(List<Payeeinfo> payee_infos) {
        this.payee_infos = payee_infos;
    }

    /**
     * Static nested, so entries can be created without an enclosing AaPayinfo and serialize
     * without one.
     */
    public static class Payeeinfo implements Serializable{

        private String payee_accid;
        private String payee_money;

        public String getPayee_accid() {
            return payee_accid;
        }

        public String getPayee_money() {
            return payee_money;
        }

        public void setPayee_accid(String payee_accid) {
            this.payee_accid = payee_accid;
        }

        public void setPayee_money(String payee_money) {
            this.payee_money = payee_money;
        }
    }

    public static class Payinfo implements Serializable{

        private String pay_accid;
        private String pay_money;

        public String getPay_accid() {
            return pay_accid;
        }

        /**
         * Amounts stay as text, so parse them before adding them up, and expect null when a value
         * was never set.
         */
        public String getPay_money() {
            return pay_money;
        }

        public void setPay_accid(String pay_accid) {
            this.pay_accid = pay_accid;
        }

        public void setPay_money(String pay_money) {
            this.pay_money = pay_money;
        }
    }


}
