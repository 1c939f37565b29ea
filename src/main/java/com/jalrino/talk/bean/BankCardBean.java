/*
 * Holds the reply of the bound bank cards query as plain getters and setters: code and msg at the
 * top, and resultData nesting the card list and the user. Nothing is checked or derived, and each
 * getter returns the field as last set, which is null until then. Only the two innermost types are
 * Serializable, so a card or the user can be serialized on its own, while ResultDataEntity and the
 * outer reply cannot.
 */
package com.jalrino.talk.bean;

import java.io.Serializable;
import java.util.List;

/** Reply of the bound bank cards query. */
public class BankCardBean {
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

    public static class ResultDataEntity {
        /**
         * The cards are kept in the order set; an unset list is null, not empty, so callers need a
         * null check before iterating.
         */
        private List<ListEntity> list;
        private UserEntity user;

        public List<ListEntity> getList() {
            return list;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public UserEntity getUser() {
            return user;
        }

        public void setUser(UserEntity user) {
            this.user = user;
        }

        /**
         * One bound card: id, bank name and phone, all kept as strings with no format check.
         */
        public static class ListEntity implements Serializable {
            private String cardId;
            private String bankName;
            private String phone;

            public String getCardId() {
                return cardId;
            }

            public void setCardId(String cardId) {
                this.cardId = cardId;
            }

            public String getBankName() {
                return bankName;
            }

            public void setBankName(String bankName) {
                this.bankName = bankName;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }
        }

        /**
         * Holds only an id, kept as a string.
         */
        public static class UserEntity implements Serializable {
            private String id;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }
}
