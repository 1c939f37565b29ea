/*
 * Passes the CAMERA permission to the given permissions object. In the first callback it opens
 * CaptureActivity when granted is true and otherwise shows a toast; the second callback shows a
 * toast on error.
 */
package com.jalrino.talk.ui.agent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.zxing.activity.CaptureActivity;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.function.BooleanSupplier;

final class CameraScanHelper {
    private CameraScanHelper() {}

    static void scanWithCamera(Activity activity, RxPermissions permissions,
                               BooleanSupplier isAlive) {
        if (!isAlive.getAsBoolean()) return;
        permissions.request(Manifest.permission.CAMERA).take(1).subscribe(granted -> {
            // isAlive is checked again inside each callback, so nothing is started or shown once
            // the caller reports it is gone.
            if (!isAlive.getAsBoolean()) return;
            if (granted) {
                activity.startActivity(new Intent(activity, CaptureActivity.class));
            } else {
                Toast.makeText(activity, "请允许相机权限后再扫码授权", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            if (isAlive.getAsBoolean()) {
                Toast.makeText(activity, "暂时无法打开相机，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
