/*
 * Holds the bank card pay preorder reply on three levels: status in code and msg, then the step
 * type and url, then a data entity with balance and outOrderId. Nothing here checks that url or
 * data is set for a given type. A reader must branch on type and null-check the field that step
 * needs before using it.
 */
package com.jalrino.talk.ui.wallet.model;

import java.io.Serializable;

/** Reply of the bank card pay preorder: type "1" opens url, type "2" asks for the SMS code. */
public class BankPayResponse implements Serializable {
    private String code;
    private String msg;
    private ResultDataEntity resultData;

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

    public ResultDataEntity getResultData() {
        return resultData;
    }

    public void setResultData(ResultDataEntity resultData) {
        this.resultData = resultData;
    }

    public static class ResultDataEntity implements Serializable {
        /**
         * Kept as a string as sent, so callers compare it as text.
         */
        private String type;
        private String url;
        private DataEntity data;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public DataEntity getData() {
            return data;
        }

        public void setData(DataEntity data) {
            this.data = data;
        }

        /**
         * Both fields are strings taken as sent. No amount is parsed here, so an empty or
         * malformed balance only shows up where it is read.
         */
        public static class DataEntity implements Serializable {
            private String balance;
            private String outOrderId;

            public String getBalance() {
                return balance;
            }

            public void setBalance(String balance) {
                this.balance = balance;
            }

            public String getOutOrderId() {
                return outOrderId;
            }

            public void setOutOrderId(String outOrderId) {
                this.outOrderId = outOrderId;
            }
        }
    }
}
