/*
 * Holds a reply envelope of code, msg and a result carrying one user. The user is typed as the
 * bean nested in SquareUserInfo, so both replies share one user shape.
 */
package com.jalrino.talk.ui.square.bean;

import java.io.Serializable;
import java.util.List;

/** Reply to registering the user's square identity. */
public class RegisterUserInfoResponse implements Serializable {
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
        /**
         * Serializing this object with a user set works only if that user type is Serializable as
         * well.
         */
        private SquareUserInfo.ResultDataBean.UserBean user;

        public SquareUserInfo.ResultDataBean.UserBean getUser() {
            return user;
        }

        public void setUser(SquareUserInfo.ResultDataBean.UserBean user) {
            this.user = user;
        }
    }
}
