/*
 * Wraps a single-moment detail response: a code and message string plus a result holding one
 * MomentsBean.
 */
package com.jalrino.talk.ui.friendscircle.entity;

import java.io.Serializable;

public class FriendsCircleDetailsEntity implements Serializable {
    /**
     * Same value as the list entity's; the id only has to stay stable for this class itself.
     */
    private static final long serialVersionUID = -5686180904430592502L;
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
        private static final long serialVersionUID = -6626503610300732105L;

        private MomentsBean moment;

        public MomentsBean getMoment() {
            return moment;
        }

        /**
         * Returns this so the call can be chained.
         */
        public ResultDataBean setMoment(MomentsBean moment) {
            this.moment = moment;
            return this;
        }
    }
}
