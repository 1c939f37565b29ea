/*
 * Serializable holder for a code, a message and a nested ResultDataBean of transfer details. It
 * only stores values through getters and setters, with no parsing or checks, so any field may be
 * null.
 */
package com.jalrino.talk.ui.transfer.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class TransferStateEntity implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances be read back after compatible field
     * changes; changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 4192586256649081541L;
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
        /**
         * The nested class needs its own serialVersionUID, since it is serialized as a separate
         * class.
         */
        private static final long serialVersionUID = 3183322025730483739L;

        /**
         * status is text, so callers compare strings, not numbers.
         */
        private String status;
        private String recaccid;
        /**
         * BigDecimal keeps decimal amounts exact, unlike double. Compare amounts with compareTo,
         * because equals also checks scale, so 1.0 and 1.00 are not equal.
         */
        private BigDecimal money;
        private String content;
        /**
         * The three time fields are plain strings; no format is checked or converted here.
         */
        private String transfertime;
        private String expiretime;
        private String endtime;

        public String getStatus() {
            return status;
        }

        public String getRecaccid() {
            return recaccid;
        }

        public BigDecimal getMoney() {
            return money;
        }

        public String getContent() {
            return content;
        }

        public String getTransfertime() {
            return transfertime;
        }

        public String getExpiretime() {
            return expiretime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setRecaccid(String recaccid) {
            this.recaccid = recaccid;
        }

        public void setMoney(BigDecimal money) {
            this.money = money;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTransfertime(String transfertime) {
            this.transfertime = transfertime;
        }

        public void setExpiretime(String expiretime) {
            this.expiretime = expiretime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }
    }
}
