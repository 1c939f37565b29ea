/*
 * Runs after a permission request. On a grant, it opens a single-choice image gallery in four
 * columns, without the camera entry and with cropping enabled. On a denial, it shows a toast
 * telling the user to grant the needed permissions.
 */
package com.jalrino.talk.ui.team.activity;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.jalrino.common.utils.ToastUtils;
import com.netease.nim.uikit.glide.GlideEngine;

import rx.functions.Action1;

class TribeGalleryPickAction implements Action1<Boolean> {
    final TribeEditDataActivity activity;

    TribeGalleryPickAction(TribeEditDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean granted) {
        if (granted.booleanValue()) {
            // The grid shows no camera tile, so taking a photo is left to the camera actions.
            PictureSelectionModel isEnableCrop = PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofImage())
                    .setPictureUIStyle(PictureSelectorUIStyle.ofCXDefaultStyle())
                    .imageSpanCount(4)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isCamera(false)
                    .selectionMode(1)
                    .isEnableCrop(true);
            isEnableCrop.withAspectRatio(1, 1);
            isEnableCrop.cropImageWideHigh(720, 720);
            isEnableCrop.cutOutQuality(100);
            // A square 720 by 720 crop is delivered to the activity with request code 14.
            isEnableCrop.forResult(14);
            return;
        }
        ToastUtils.show("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
    }
}
