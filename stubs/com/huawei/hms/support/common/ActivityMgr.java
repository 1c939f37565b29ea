// Stand-in for Huawei HMS's com.huawei.hms.support.common.ActivityMgr. Plain stand-in: init only
// keeps the application; no HMS update or resolution screens exist here.
package com.huawei.hms.support.common;

import android.app.Application;

public enum ActivityMgr {
    INST;

    private Application application;

    public void init(Application application) {
        this.application = application;
    }
}
