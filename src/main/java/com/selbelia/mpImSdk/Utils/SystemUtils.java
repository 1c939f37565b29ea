/*
 * Classifies the device ROM as one of the SYS_* labels. It tries, in order, an override JVM
 * property, keys in build.prop under the system root directory, the manufacturer name, properties
 * read through getprop or hidden SystemProperties reflection, and installed push-service packages.
 * If build.prop cannot be read or parsed, it falls back to matching Build.MANUFACTURER alone.
 * Package checks need the application Context, which is found by reflection on ActivityThread, and
 * they answer false when it is null. Helper failures are swallowed and turned into defaults.
 */
package com.selbelia.mpImSdk.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Properties;

public class SystemUtils {

    public static final String SYS_EMUI = "sys_emui";

    public static final String SYS_MIUI = "sys_miui";

    public static final String SYS_FLY_ME = "sys_flyme";

    public static final String SYS_VIVO = "sys_vivo";
    public static final String SYS_OPPO = "sys_oppo";
    public static final String SYS_MAGIC = "sys_magic";
    public static final String SYS_OTHER = "sys_other";

    private static final String TAG = "SystemUtils";

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_VERSION_MAGIC = "ro.build.version.magic";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

    public static String getSystemRom() {
        try {
            // A non-empty value of this JVM property is returned unchanged and skips all
            // detection.
            String customizedSystem = System.getProperty("fira.push.rom");
            if (customizedSystem != null && customizedSystem.length() > 0) {
                return customizedSystem;
            }
        } catch (Throwable ignored) {
        }
        try {
            Properties prop = new Properties();
            FileInputStream fileInputStream = new FileInputStream(
                    new File(Environment.getRootDirectory(), "build.prop"));
            try {
                prop.load(fileInputStream);
            } finally {
                // Closing in finally releases the stream even when load throws. That exception
                // still reaches the outer catch and its manufacturer-only fallback.
                fileInputStream.close();
            }
            // Any one of the three MIUI keys is enough, and because this check runs first, MIUI
            // wins over every later test.
            if (prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null) {
                return SYS_MIUI;
            } else {
                if ("HONOR".equalsIgnoreCase(Build.MANUFACTURER)) {
                    return SYS_MAGIC;
                } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_MAGIC))) {
                    // A non-empty magic version from getprop gives SYS_MAGIC only when a Honor
                    // push package is installed, and otherwise SYS_EMUI.
                    if (isHonorPushAvailable()) {
                        return SYS_MAGIC;
                    } else {

                        return SYS_EMUI;
                    }
                } else if (prop.getProperty(KEY_EMUI_API_LEVEL, null) != null
                        || prop.getProperty(KEY_EMUI_VERSION, null) != null
                        || prop.getProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION, null) != null) {
                    return SYS_EMUI;
                } else if (getMeizuFlymeOSFlag().toLowerCase().contains("flyme")) {
                    return SYS_FLY_ME;
                } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_VIVO))) {
                    return SYS_VIVO;

                } else if (getOppoOSFlag().toLowerCase().contains("oppo")) {

                    return SYS_OPPO;
                } else if (isColorOsWithMcs()) {

                    // Brands whose name lacks "oppo", such as realme or oneplus, count as SYS_OPPO
                    // only when an MCS package is installed.
                    return SYS_OPPO;
                } else {
                    // Reached only when no property, brand or package check matched.
                    return SYS_OTHER;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Manufacturer names are compared case-insensitively in a fixed order, so "Xiaomi"
            // matches "xiaomi" and returns SYS_MIUI.
            if (Build.MANUFACTURER.equalsIgnoreCase("HONOR")) {
                return SYS_MAGIC;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                return SYS_EMUI;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                return SYS_MIUI;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
                return SYS_FLY_ME;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                return SYS_VIVO;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                return SYS_OPPO;
            } else if (isColorOsWithMcs()) {
                return SYS_OPPO;
            }
            return SYS_OTHER;
        }
    }

    private static String getMeizuFlymeOSFlag() {
        // If reflection fails, the empty default comes back, so the caller's contains("flyme")
        // test is simply false.
        return getSystemProperty("ro.build.display.id", "");
    }

    private static String getOppoOSFlag() {
        return getSystemProperty("ro.product.brand", "");
    }

    @SuppressLint("PrivateApi")
    private static String getSystemProperty(String propName, String defaultValue) {
        try {
            // SystemProperties is a hidden class reached by reflection. Passing clazz as the
            // receiver works because get is static, and Java ignores the receiver for static
            // methods.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(clazz, propName, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getSystemProperty | exception = " + e.getMessage());
        }
        // Any reflection exception is logged and the supplied default is returned instead.
        return defaultValue;
    }

    private static final String[] COLOR_OS_BRANDS = new String[]{"realme", "oneplus"};

    private static final String[] OPPO_MCS_PACKAGES = new String[]{"com.heytap.mcs", "com.coloros.mcs"};

    private static final String[] HONOR_PUSH_PACKAGES = new String[]{
            "com.hihonor.android.pushagent",
            "com.hihonor.push.service"
    };

    /**
     * Returns null when ActivityThread cannot be reached, the call throws, or the result is not a
     * Context.
     */
    private static Context currentApplication() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application instanceof Context) {
                return (Context) application;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static boolean isColorOsWithMcs() {
        // Brand and manufacturer are joined and lowercased so either can match. For example,
        // "OnePlus" plus " OnePlus" gives "oneplus oneplus", which contains "oneplus".
        String hay = (getOppoOSFlag() + " " + Build.MANUFACTURER).toLowerCase();
        boolean isColorOS = false;
        for (String b : COLOR_OS_BRANDS) {
            if (hay.contains(b)) {
                isColorOS = true;
                break;
            }
        }
        if (!isColorOS) {
            return false;
        }
        Context ctx = currentApplication();
        if (ctx == null) {
            return false;
        }
        for (String pkg : OPPO_MCS_PACKAGES) {
            try {
                // getPackageInfo throws for a package that is not installed, and the catch lets
                // the loop try the next name. The first installed package returns true.
                if (ctx.getPackageManager().getPackageInfo(pkg, 0) != null) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    private static boolean isHonorPushAvailable() {
        Context ctx = currentApplication();
        if (ctx == null) {
            return false;
        }
        // Same lookup as the MCS check: the first installed Honor push package makes this true,
        // and a missing Context or no installed package makes it false.
        for (String pkg : HONOR_PUSH_PACKAGES) {
            try {
                if (ctx.getPackageManager().getPackageInfo(pkg, 0) != null) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    public static String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // Runs the getprop shell command and keeps only its first output line. An IOException
            // returns null, and callers use TextUtils.isEmpty, which treats null and "" alike.
            p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "getProp | Unable to read prop " + name, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                // Destroying the process in finally ends the child even when reading fails.
                p.destroy();
            }
        }
        return line;
    }
}
