/*
 * Connects the preview activity's toolbar and image fields to views in its layout and clears them
 * again on unbind; the single-argument constructor searches the window's decor view.
 */
package com.netease.nim.uikit.session.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.R;

public class CXStickerPreviewActivity_ViewBinding implements Unbinder {
    private CXStickerPreviewActivity target;

    @UiThread
    public CXStickerPreviewActivity_ViewBinding(CXStickerPreviewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CXStickerPreviewActivity_ViewBinding(CXStickerPreviewActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, so a
        // layout change fails at bind time rather than later.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
        target.imgCxsticker = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.img_cxsticker, "field 'imgCxsticker'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CXStickerPreviewActivity target = this.target;
        // Calling unbind twice throws; after the first call the activity's view fields are null,
        // so it keeps no views alive.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.imgCxsticker = null;
    }
}
