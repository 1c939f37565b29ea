// Stand-in for AndroidUtilCode's com.blankj.utilcode.constant.PermissionConstants
// (com.blankj:utilcodex): the manifest permissions of a named permission group.
package com.blankj.utilcode.constant;

import android.Manifest;

public final class PermissionConstants {
    public static final String CAMERA = "CAMERA";
    public static final String LOCATION = "LOCATION";
    public static final String MICROPHONE = "MICROPHONE";
    public static final String STORAGE = "STORAGE";

    private PermissionConstants() {
    }

    public static String[] getPermissions(String permission) {
        if (permission == null) return new String[0];
        switch (permission) {
            case CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
            case MICROPHONE:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case STORAGE:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return new String[]{permission};
        }
    }
}
