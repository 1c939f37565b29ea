// Stand-in for AndroidUtilCode's com.blankj.utilcode.util.PermissionUtils (com.blankj:utilcodex).
// A request asks the top activity for the missing permissions (a headless fragment receives the answer) and reports the granted ones and
// the denied ones (split into "denied forever" and "denied") to the callback.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public final class PermissionUtils {

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    private final List<String> permissions;
    private FullCallback callback;

    private PermissionUtils(String... permissions) {
        this.permissions = new ArrayList<>(new LinkedHashSet<>(Arrays.asList(permissions)));
    }

    public static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) return false;
        }
        return true;
    }

    private static boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Utils.getApp().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        final List<String> granted = new ArrayList<>();
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) granted.add(permission);
            else missing.add(permission);
        }
        if (missing.isEmpty()) {
            report(granted, new ArrayList<String>(), new ArrayList<String>());
            return;
        }
        final Activity activity = Utils.getTopActivity();
        if (activity == null) {
            report(granted, new ArrayList<String>(), missing);
            return;
        }
        RequestFragment.of(activity).request(missing.toArray(new String[0]), new RequestFragment.Callback() {
            @Override
            public void onResult(String[] asked, int[] results) {
                List<String> deniedForever = new ArrayList<>();
                List<String> denied = new ArrayList<>();
                for (int i = 0; i < asked.length; i++) {
                    if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(asked[i]);
                    } else if (!activity.shouldShowRequestPermissionRationale(asked[i])) {
                        deniedForever.add(asked[i]);
                    } else {
                        denied.add(asked[i]);
                    }
                }
                report(granted, deniedForever, denied);
            }
        });
    }

    private void report(List<String> granted, List<String> deniedForever, List<String> denied) {
        if (callback == null) return;
        if (deniedForever.isEmpty() && denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(deniedForever, denied);
        }
    }

    /** Headless fragment that asks through the activity and receives the answer. */
    public static class RequestFragment extends Fragment {
        private static final String TAG = "PermissionUtils";

        interface Callback {
            void onResult(String[] permissions, int[] grantResults);
        }

        private final java.util.Map<Integer, Callback> pending = new java.util.HashMap<>();
        private int nextRequestCode = 1;

        static RequestFragment of(Activity activity) {
            FragmentManager manager = activity.getFragmentManager();
            RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
            return fragment;
        }

        void request(String[] permissions, Callback callback) {
            int requestCode = nextRequestCode++ & 0xff;
            pending.put(requestCode, callback);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Callback callback = pending.remove(requestCode);
            if (callback != null) callback.onResult(permissions, grantResults);
        }
    }
}
