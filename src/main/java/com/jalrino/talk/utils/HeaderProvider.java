package com.jalrino.talk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.jalrino.common.baseapp.BaseApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Client facts sent with app-API requests: device name, package name, app version, and the
 * default headers (version, package_id, platform) built from them.
 */
public class HeaderProvider {

    /** Version reported when the package manager cannot tell (the app's built-in version). */
    private static final String DEFAULT_VERSION = "1.0.14";

    private static volatile HeaderProvider instance;

    private HeaderProvider() {
    }

    public static HeaderProvider getInstance() {
        if (instance == null) {
            synchronized (HeaderProvider.class) {
                if (instance == null) {
                    instance = new HeaderProvider();
                }
            }
        }
        return instance;
    }

    /** Manufacturer and model, e.g. "Google Pixel 7". */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model.trim();
        }
        return (manufacturer + " " + model).trim();
    }

    public String getPackageName() {
        Context context = BaseApplication.getAppContext();
        return context == null ? "" : context.getPackageName();
    }

    public String getVersionName() {
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (info != null && info.versionName != null && !info.versionName.isEmpty()) {
                    return info.versionName;
                }
            } catch (Exception ignored) {
            }
        }
        return DEFAULT_VERSION;
    }

    /** A new, read-only map: version, package_id and platform. */
    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(buildHeaders());
    }

    /** A new, modifiable map with the same headers as getHeaders. */
    public Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("version", getVersionName());
        headers.put("package_id", getPackageName());
        headers.put("platform", "android");
        return headers;
    }
}
