package com.jalrino.talk.utils;

import android.content.Context;

/** The installation id of {@link DeviceIdUtil} under the name some callers use. */
public class DeviceIdUtils {

    private DeviceIdUtils() {
    }

    public static String getDeviceId(Context context) {
        return DeviceIdUtil.getDeviceId(context);
    }
}
