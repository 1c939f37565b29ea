/*
 * Receives the outcome of a permission request. When it is granted, it opens the custom camera to
 * take one image, crops it square to 720 by 720 at quality 90, and returns the result to
 * TribeEditDataActivity under request code 14. When it is denied, it only shows a toast asking the
 * user to turn on the needed permissions.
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

class AvatarCameraPermissionAction implements Action1<Boolean> {
    final TribeEditDataActivity activity;

    AvatarCameraPermissionAction(TribeEditDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean aBoolean) {
        if (aBoolean) {
            // selectionMode(1) limits the capture to a single image, and the 1:1 aspect ratio
            // keeps the crop frame matching the square output size.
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
