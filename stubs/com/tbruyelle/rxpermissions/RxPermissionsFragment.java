// Stand-in for RxPermissions 0.9.x's headless RxPermissionsFragment: it is added to the activity
// without a view, asks for permissions through the activity and receives the answer.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

public class RxPermissionsFragment extends Fragment {
    private static final String TAG = "RxPermissions";

    interface Callback {
        void onResult(String[] permissions, int[] grantResults);
    }

    private final Map<Integer, Callback> pending = new HashMap<>();
    private int nextRequestCode = 42;

    static RxPermissionsFragment of(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    void request(String[] permissions, Callback callback) {
        // Request codes count up from 42 and wrap past 255 to 0, each with its own callback; the
        // library's fragment sends every request with the one code 42.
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
