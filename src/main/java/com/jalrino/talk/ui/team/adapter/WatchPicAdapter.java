/*
 * Shows a mixed list of time labels (type 1) and pictures (type 2). No list is passed at
 * construction, so items are supplied later.
 */
package com.jalrino.talk.ui.team.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.common.image.ImageLoader;
import com.jalrino.talk.R;
import com.netease.nim.uikit.model.MultipleItem;

import device.screen.util.ScreenHelper;

public class WatchPicAdapter extends BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder> {

    /**
     * Set from the constructor and used to load images.
     */
    private Context mContext;

    LinearLayout.LayoutParams params;

    public WatchPicAdapter(Context context) {
        super(null);
        this.mContext = context;
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int columns = 4;
        // A square cell a quarter of the screen wide minus 6 pixels; example: a 1080-pixel screen
        // gives 264 by 264.
        params.width = ScreenHelper.from(mContext).getScreenWidth() / columns - 6;
        params.height = params.width;

        addItemType(1, R.layout.adapter_watch_text);//文字类
        addItemType(2, R.layout.adapter_watch_pic);//图片类

    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItem item) {
        // Binds by view type; a type other than 1 or 2 binds nothing.
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.txt_time, item.getTime());
                break;
            case 2:
                ImageView imageView = helper.getView(R.id.image);
                ImageLoader.load(mContext, imageView, item.getUrl());
                break;
        }

    }

}
