/*
 * Permission result handler that, once permission is granted, opens the image gallery. The gallery
 * shows a four-column grid without the camera entry, allows one pick, and crops it square to 720
 * by 720 at quality 90 for TribeEditDataActivity under request code 14. A refusal only shows a
 * permission toast.
 */
package com.jalrino.talk.ui.team.activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.jalrino.common.utils.ToastUtils;
import com.netease.nim.uikit.glide.GlideEngine;

import rx.functions.Action1;

class AvatarGalleryPermissionAction implements Action1<Boolean> {
    final TribeEditDataActivity activity;

    AvatarGalleryPermissionAction(TribeEditDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean aBoolean) {
        if (aBoolean) {
            // isCamera(false) hides the shoot option inside the gallery, so this path only picks
            // existing images.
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
