/*
 * Handles the permission outcome. When permission is granted, it opens the gallery to pick one
 * existing image, then crops it to a 720 by 720 square at quality 90 and returns it to
 * TribeEditDataActivity with request code 14. When permission is denied, it shows a toast pointing
 * the user to the permission settings.
 */
package com.jalrino.talk.ui.team.activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.jalrino.common.utils.ToastUtils;
import com.netease.nim.uikit.glide.GlideEngine;

import rx.functions.Action1;

class GalleryPermissionAction implements Action1<Boolean> {
    final TribeEditDataActivity activity;

    GalleryPermissionAction(TribeEditDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean aBoolean) {
        if (aBoolean) {
            // Single selection with a forced 1:1 crop means the result is always one square image;
            // the grid shows four images per row.
            PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofImage())
                    .setPictureUIStyle(PictureSelectorUIStyle.ofCXDefaultStyle())
                    .imageSpanCount(4)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isCamera(false)
                    .selectionMode(1)
                    .isEnableCrop(true)
                    .withAspectRatio(1, 1)
                    .cropImageWideHigh(720, 720)
                    .cutOutQuality(90)
                    .forResult(14);
        } else {
            ToastUtils.show("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
        }
    }
}
