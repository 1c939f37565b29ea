package com.jalrino.talk.utils;

import android.os.Build;

import java.util.Map;

/** Facts about this device and app sent with requests: model, package id and default headers. */
public class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public String getPackageId() {
        return HeaderProvider.getInstance().getPackageName();
    }

    /** The default request headers (version, package_id, platform) as a new map. */
    public Map<String, String> toMap() {
        return HeaderProvider.getInstance().buildHeaders();
    }
}
