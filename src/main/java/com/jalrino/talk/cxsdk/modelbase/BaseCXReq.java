/*
 * Base for outgoing SDK requests: each subclass supplies an action type and an argument check, and
 * toBundle writes the shared keys that subclasses extend with their own fields.
 */
package com.jalrino.talk.cxsdk.modelbase;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseCXReq {

    public String tag;
    public Bundle mBundle;

    public BaseCXReq() {

    }

    /**
     * 检查参数是否合法
     *
     * @return 合法返回true，否则返回false
     */
    public abstract boolean checkArgs();

    /**
     * Writes the four keys every request carries. With a null context the package name is stored
     * as an empty string instead of failing. Overrides call super first, as CXWebPageMessage does.
     */
    public void toBundle(Context context,String APP_ID,Bundle bundle) {
        bundle.putString("_cx_action_type", getActionType());
        bundle.putString("_cx_app_ID", APP_ID);
        bundle.putString("_cx_app_packageName", context != null ? context.getPackageName() : "");
        bundle.putString("_cx_app_tag", this.tag);
    }

    /**
     * 获得接口类型，由子类实现
     *
     * @return 返回接口类型
     */
    public abstract String getActionType();
}
