/*
 * Classifies the device's ROM into one of the ROM_* labels, mainly through getRomType. getRomType
 * reads build.prop from the system root, and also reads live properties through a getprop shell
 * call or reflection on SystemProperties. For some labels it checks whether certain push packages
 * are installed, using a Context found through ActivityThread. If build.prop cannot be read, the
 * label comes only from Build.MANUFACTURER. setRomProperty can then store a label as a JVM system
 * property under ROM_PROPERTY_KEY, which any code in the same process can read.
 */
package com.jalrino.lib_push.rom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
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

public class RomUtils {


    private static final String TAG = "PushSystemUtils";

    /**
     * 系统未知或异常
     */
    public static final String ROM_OTHER = "sys_other";
    /**
     * miui小米系统标签
     */
    public static final String ROM_MIUI = "sys_miui";
    /**
     * emui华为系统标签
     */
    public static final String ROM_EMUI = "sys_emui";
    /**
     * flyme魅族系统标签
     */
    public static final String ROM_FLYME = "sys_flyme";
    /**
     * vivo系统标签
     */
    public static final String ROM_VIVO = "sys_vivo";
    /**
     * OPPO系统标签
     */
    public static final String ROM_OPPO = "sys_oppo";

    /**
     * honor及华为部分新版本
     */
    public static final String ROM_MAGIC = "sys_magic";

    /**
     * rom全局属性key
     */
    public static final String ROM_PROPERTY_KEY = "fira.push.rom";
    /**
     * These three keys are looked up only in build.prop, not through getprop, so on a device whose
     * build.prop does not hold them the MIUI branch is skipped.
     */
    private static final String PROP_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String PROP_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String PROP_MIUI_STORAGE = "ro.miui.internal.storage";
    private static final String PROP_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String PROP_EMUI_VERSION = "ro.build.version.emui";
    private static final String PROP_HW_SYSTEM_VERSION = "ro.confg.hw_systemversion";
    private static final String PROP_VIVO_OS_VERSION = "ro.vivo.os.version";
    private static final String PROP_MAGIC_VERSION = "ro.build.version.magic";
    /**
     * These are matched as substrings of the lowercased brand and manufacturer, so a value such as
     * "OnePlus" matches "oneplus".
     */
    private static final String[] ROM_MANUFACTURER_KEYWORDS = new String[]{"realme", "oneplus"};
    private static final String[] OPPO_PUSH_PACKAGES = new String[]{"com.heytap.mcs", "com.coloros.mcs"};
    private static final String[] HONOR_PUSH_PACKAGES = new String[]{"com.hihonor.android.pushagent", "com.hihonor.push.service"};

    /**
     * 检测华为服务(HMS core)是否存在
     *
     * @param ctx 上下文
     * @return boolean 返回true说明华为服务(HMS core)存在
     */
    public static boolean isHuaweiIdInstalled(Context ctx) {
        if (ctx == null) {
            return false;
        }
        boolean installed = false;
        try {
            // getPackageInfo throws when the package is absent, and the catch below turns that
            // into false, so the null check is only a second guard.
            PackageInfo info = ctx.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            if (info != null) {
                installed = true;
            }
        } catch (Throwable ignore) {

        }
        return installed;
    }

    /**
     * 设置本进程的标签为rom属性
     *
     * @param rom rom标签
     */
    public static void setRomProperty(String rom) {
        // A null or empty label is ignored, so an earlier value stays in place; a
        // SecurityException from setProperty is swallowed.
        if (!TextUtils.isEmpty(rom)) {
            try {
                System.setProperty(ROM_PROPERTY_KEY, rom);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * 判断是否miui或emui或magic或flyme或vivo或oppo系统，并返回系统标签
     *
     * @return rom标签
     */
    public static String getRomType() {
        // Any failure to open or parse this file, such as the file being missing or unreadable,
        // goes to the catch block and its manufacturer-only fallback.
        File file = new File(Environment.getRootDirectory(), "build.prop");
        FileInputStream fis = null;
        try {
            Properties prop = new Properties();
            fis = new FileInputStream(file);
            prop.load(fis);
            // The checks run in a fixed order and the first match wins. For example, a device
            // whose build.prop has both a MIUI key and an EMUI key is labelled ROM_MIUI.
            if (prop.getProperty(PROP_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(PROP_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(PROP_MIUI_STORAGE, null) != null) {
                return ROM_MIUI;
            }
            // This manufacturer test runs before the property checks, so such devices get
            // ROM_MAGIC without any package lookup.
            if ("HONOR".equalsIgnoreCase(Build.MANUFACTURER)) {
                return ROM_MAGIC;
            }
            // Here the magic version property alone is not enough. The result is ROM_MAGIC only if
            // a HONOR_PUSH_PACKAGES entry is installed, and ROM_EMUI otherwise.
            if (!TextUtils.isEmpty(getProp(PROP_MAGIC_VERSION))) {
                // 未安装荣耀推送服务时，使用华为推送
                return isHonorPushInstalled() ? ROM_MAGIC : ROM_EMUI;
            }
            //存在华为设备版本号属性，则为华为系统
            if (prop.getProperty(PROP_EMUI_API_LEVEL, null) != null
                    || prop.getProperty(PROP_EMUI_VERSION, null) != null
                    || prop.getProperty(PROP_HW_SYSTEM_VERSION, null) != null
                    ) {
                return ROM_EMUI;
            }
            // getDisplayId returns an empty string on failure, so toLowerCase cannot hit null
            // here.
            if (getDisplayId().toLowerCase().contains("flyme")) {
                return ROM_FLYME;
            }
            // getProp may return null or an empty line, and isEmpty treats both as absent.
            if (!TextUtils.isEmpty(getProp(PROP_VIVO_OS_VERSION))) {
                return ROM_VIVO;
            }
            // isOppoPushInstalled can also return true when the brand does not contain "oppo", as
            // long as a keyword and a package both match.
            return (getBrand().toLowerCase().contains("oppo") || isOppoPushInstalled()) ? ROM_OPPO : ROM_OTHER;
        } catch (Exception e) {
            e.printStackTrace();
            // Only Build fields and package checks are used in this fallback, so the
            // property-based results above, such as the magic-version test, cannot occur here.
            if (Build.MANUFACTURER.equalsIgnoreCase("HONOR")) {
                return ROM_MAGIC;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                return ROM_EMUI;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                return ROM_MIUI;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
                return ROM_FLYME;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                return ROM_VIVO;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo") || isOppoPushInstalled()) {
                return ROM_OPPO;
            } else {
                return ROM_OTHER;
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {

                }
            }
        }
    }

    private static boolean isOppoPushInstalled() {
        // Brand and manufacturer are joined into one string, so a keyword found in either one is
        // enough. For example, brand "realme" with any manufacturer matches.
        String combined = (getBrand() + " " + android.os.Build.MANUFACTURER).toLowerCase();

        boolean matched = false;
        for (String keyword : ROM_MANUFACTURER_KEYWORDS) {
            if (combined.contains(keyword)) {
                matched = true;
                break;
            }
        }

        // The package scan below runs only for keyword-matched devices. Any other device returns
        // false here without touching the PackageManager.
        if (!matched) {
            return false;
        }

        // The Context comes from reflection rather than a parameter, so this check returns false
        // whenever no Application is found.
        Context ctx = getApplication();
        if (ctx == null) {
            return false;
        }

        // The first installed package ends the scan; a lookup failure on one package moves on to
        // the next.
        for (String pkg : OPPO_PUSH_PACKAGES) {
            try {
                if (ctx.getPackageManager().getPackageInfo(pkg, 0) != null) {
                    return true;
                }
            } catch (Throwable ignore) {

            }
        }

        return false;
    }

    /**
     * Gives the same result as the public overload, but gets its Context through getApplication
     * instead of taking one from the caller.
     */
    private static boolean isHonorPushInstalled() {
        Context ctx = getApplication();
        if (ctx == null) {
            return false;
        }

        for (String pkg : HONOR_PUSH_PACKAGES) {
            try {
                if (ctx.getPackageManager().getPackageInfo(pkg, 0) != null) {
                    return true;
                }
            } catch (Throwable ignore) {

            }
        }

        return false;
    }

    /**
     * 获取品牌
     *
     * @return brand
     */
    private static String getBrand() {
        return getSystemProperty("ro.product.brand", "");
    }

    @SuppressLint("PrivateApi")
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. A
            // missing class or method sends control to the catch, which returns defaultValue.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);

            // get is a static method, so the receiver passed here is ignored by invoke.
            return (String) method.invoke(spClz,key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getSystemProperty | exception = " + e.getMessage());
            return defaultValue;
        }

    }

    /**
     * 获取系统版本号
     *
     * @return desc string
     */
    private static String getDisplayId() {
        return getSystemProperty("ro.build.display.id", "");
    }

    public static boolean isHonorPushInstalled(Context ctx) {
        if (ctx == null) {
            return false;
        }
        for (String pkg : HONOR_PUSH_PACKAGES) {
            try {
                if (ctx.getPackageManager().getPackageInfo(pkg, 0) != null) {
                    return true;
                }
            } catch (Throwable ignore) {

            }
        }
        return false;
    }

    /**
     * 获取指定属性
     *
     * @param propName 属性key
     * @return 属性value
     */
    public static String getProp(String propName) {
        String line = null;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // The command runs in a child process, and only the first line of its standard output
            // is kept as the value.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException e) {
            // An IOException gives null, which differs from the empty line the command prints when
            // nothing was read; callers test with TextUtils.isEmpty to cover both.
            line = null;
            Log.e(TAG, "getProp | Unable to read prop " + propName, e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                // The child process is destroyed on every path, so no getprop process outlives
                // this call.
                p.destroy();
            }
        }
        return line;
    }


    /**
     * 获取当前进程Application
     *
     * @return 返回当前进程Application
     */
    private static Context getApplication() {
        Context context = null;
        try {
            // ActivityThread is an internal class reached by reflection. Any failure, or a result
            // that is not a Context, leaves the returned value null.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method method = cls.getMethod("currentApplication");
            Object result = method.invoke(null);
            if (result instanceof Context) {
                context = (Context) result;
            }
        } catch (Throwable e) {
        }
        return context;
    }

}
