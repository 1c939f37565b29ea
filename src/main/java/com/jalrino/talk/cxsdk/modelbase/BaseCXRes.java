/*
 * Base for responses read from a Bundle; fromBundle reads the action-type and tag keys that
 * BaseCXReq.toBundle writes, plus an error code and text.
 */
package com.jalrino.talk.cxsdk.modelbase;

import android.os.Bundle;

public abstract class BaseCXRes {
    public String action;
    public String tag;
    public int errCode;
    public String errStr;

    public void fromBundle(Bundle bundle) {
        // Bundle.getInt yields 0 when the key is absent, so a missing code reads as 0.
        this.errCode = bundle.getInt("_cx_baseresp_errcode");
        this.errStr = bundle.getString("_cx_baseresp_errstr");
        this.action = bundle.getString("_cx_action_type");
        this.tag = bundle.getString("_cx_app_tag");
    }

    /**
     * 检查参数是否合法
     *
     * @return 合法返回true，否则返回false
     */
    public abstract boolean checkArgs();

}
