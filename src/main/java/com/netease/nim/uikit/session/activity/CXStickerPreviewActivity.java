/*
 * Shows one image under a toolbar: initPresenter reads the image URL from the launching intent
 * into mImgUrl, and initView then hands that URL to Glide.
 */
package com.netease.nim.uikit.session.activity;

import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import im.mina.chat.R;

public class CXStickerPreviewActivity extends BaseActivity {

    @BindView(com.netease.nim.uikit.R.id.mToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.img_cxsticker)
    ImageView imgCxsticker;
    String mImgUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cxsticker_preview;
    }

    @Override
    public void initPresenter() {
        // Falls back to an empty string only when there is no intent; a missing "mImgUrl" extra
        // still leaves the field null.
        mImgUrl = getIntent() != null ? getIntent().getStringExtra("mImgUrl") : "";

    }

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());

        Glide.with(this)
                .load(mImgUrl)
                .apply(new RequestOptions().error(com.netease.nim.uikit.R.drawable.nim_default_img_failed).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imgCxsticker);
    }
}
