/*
 * Loads each picture with Glide into the first ImageView of its row, or writes a text label when
 * the row has none. When clickable is false it registers that view for the adapter's child clicks,
 * giving the view a generated id first if it has none.
 */
package com.jalrino.talk.ui.friendscircle.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean;

import java.util.List;

/**
 * Small picture grid of someone's latest moment pictures (the profile's moments row). A tap on a
 * picture is reported as a child click of the row when clickable is false, so the whole row acts
 * as one button.
 */
public class FriendCircleGalleryAdapter extends BaseQuickAdapter<MomentsBean.ImagesBean, BaseViewHolder> {
    private final boolean clickable;

    public FriendCircleGalleryAdapter(int layoutResId, List<MomentsBean.ImagesBean> data, boolean clickable) {
        super(layoutResId, data);
        this.clickable = clickable;
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentsBean.ImagesBean item) {
        if (item == null) return;
        ImageView image = findImage(helper.itemView);
        // A video with a thumbnail shows the thumbnail; a video without one falls back to its url.
        String url = item.isVideo() && item.getThumbnail() != null ? item.getThumbnail() : item.getUrl();
        if (image != null) {
            Glide.with(image).load(url).into(image);
            if (!clickable) {
                // addOnClickListener works by view id, so a view without an id gets a generated
                // one, and an existing id is kept.
                image.setId(image.getId() == View.NO_ID ? View.generateViewId() : image.getId());
                helper.addOnClickListener(image.getId());
            }
        } else {
            // Without an ImageView the row shows 视频 or 图片, and the row itself becomes the click
            // target.
            CircleRowText.set(helper.itemView, item.isVideo() ? "视频" : "图片");
            if (!clickable) {
                if (helper.itemView.getId() == View.NO_ID) helper.itemView.setId(View.generateViewId());
                helper.addOnClickListener(helper.itemView.getId());
            }
        }
    }

    /**
     * Depth-first search that returns the first ImageView found, or null.
     */
    private static ImageView findImage(View row) {
        if (row instanceof ImageView) return (ImageView) row;
        if (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImage(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
