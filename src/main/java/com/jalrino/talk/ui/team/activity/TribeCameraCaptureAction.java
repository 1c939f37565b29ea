/*
 * Handles the result of a camera permission request. If it is granted, it opens the picture
 * selector's custom camera for a single image, with cropping, the default UI style and Glide as
 * the image engine. If it is denied, it shows a toast asking the user to turn the needed
 * permissions on.
 */
package com.jalrino.talk.ui.team.activity;

import androidx.core.content.ContextCompat;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.netease.nim.uikit.glide.GlideEngine;

import rx.functions.Action1;

class TribeCameraCaptureAction implements Action1<Boolean> {
    final TribeEditDataActivity activity;

    TribeCameraCaptureAction(TribeEditDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean granted) {
        if (granted.booleanValue()) {
            PictureSelectionModel imageEngine = PictureSelector.create(activity)
                    .openCamera(PictureMimeType.ofImage())
                    .setPictureUIStyle(PictureSelectorUIStyle.ofCXDefaultStyle())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(1)
                    .isEnableCrop(true)
                    .isUseCustomCamera(true)
                    .setCaptureLoadingColor(ContextCompat.getColor(activity, R.color._556eb0));
            // A 1:1 ratio with a 720x720 output gives a square picture of fixed size.
            imageEngine.withAspectRatio(1, 1);
            imageEngine.cropImageWideHigh(720, 720);
            imageEngine.cutOutQuality(100);
            // The cropped image comes back to the activity under request code 14.
            imageEngine.forResult(14);
            return;
        }
        ToastUtils.show("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
    }
}
