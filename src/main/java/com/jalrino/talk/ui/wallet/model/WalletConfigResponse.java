/*
 * Holds a reply whose result is typed two levels deep: resultData holds a cxswitch entity, which
 * holds the bankCardSwitch string. Reading the switch means walking
 * getResultData().getCxswitch().getBankCardSwitch(), and each level is null until it is set.
 */
package com.jalrino.talk.ui.wallet.model;

import java.io.Serializable;

/** Reply of the pay config query. */
public class WalletConfigResponse implements Serializable {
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
        private CxswitchEntity cxswitch;

        public CxswitchEntity getCxswitch() {
            return cxswitch;
        }

        public void setCxswitch(CxswitchEntity cxswitch) {
            this.cxswitch = cxswitch;
        }

        public static class CxswitchEntity implements Serializable {
            /**
             * Kept as text rather than a boolean; nothing here reads or interprets its value, so
             * its meaning rests on the code that consumes it.
             */
            private String bankCardSwitch;

            public String getBankCardSwitch() {
                return bankCardSwitch;
            }

            public void setBankCardSwitch(String bankCardSwitch) {
                this.bankCardSwitch = bankCardSwitch;
            }
        }
    }
}
