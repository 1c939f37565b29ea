// Stand-in for AndroidUtilCode's PermissionConstants under its R8-shortened name
// com.blankj.utilcode.b.c: a(String) = getPermissions(String).
package com.blankj.utilcode.b;

import com.blankj.utilcode.constant.PermissionConstants;

public final class c {
    private c() {
    }

    public static String[] a(String permission) {
        return PermissionConstants.getPermissions(permission);
    }
}
