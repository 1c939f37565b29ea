/*
 * Permission result handler that, once permission is granted, opens the custom camera for a single
 * photo. It crops the photo square to 720 by 720 at quality 90 and delivers it to
 * TribeEditDataActivity under request code 14. A refusal only shows a toast telling the user to
 * enable the required permissions.
 */
package com.jalrino.talk.ui.team.activity;

import androidx.core.content.ContextCompat;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.netease.nim.uikit.glide.GlideEngine;

import rx.functions.Action1;

class CameraPermissionAction implements Action1<Boolean> {
    final TribeEditDataActivity activity;

    CameraPermissionAction(TribeEditDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean aBoolean) {
        if (aBoolean) {
            // The crop is forced on and locked to 1:1 so the result always fits the 720 by 720
            // output, and the loading indicator takes the app's color resource.
            PictureSelector.create(activity)
                    .openCamera(PictureMimeType.ofImage())
                    .setPictureUIStyle(PictureSelectorUIStyle.ofCXDefaultStyle())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(1)
                    .isEnableCrop(true)
                    .isUseCustomCamera(true)
                    .setCaptureLoadingColor(ContextCompat.getColor(activity, R.color._556eb0))
                    .withAspectRatio(1, 1)
                    .cropImageWideHigh(720, 720)
                    .cutOutQuality(90)
                    .forResult(14);
        } else {
            ToastUtils.show("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
        }
    }
}
