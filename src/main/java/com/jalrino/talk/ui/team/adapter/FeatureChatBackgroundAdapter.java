/*
 * Shows drawable resource ids as chat background thumbnails and draws a check mark on the row
 * whose adapter position equals the public selected field. Callers change selected and then
 * refresh the adapter for the mark to move.
 */
package com.jalrino.talk.ui.team.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;

import java.util.List;

public class FeatureChatBackgroundAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    /**
     * Holds an adapter position, not a resource id; -1 matches no row, so no mark is shown.
     */
    public int selected = -1;

    public FeatureChatBackgroundAdapter(List<Integer> data) {
        super(data);
    }

    public FeatureChatBackgroundAdapter(int layoutResId) {
        super(layoutResId);
    }

    public FeatureChatBackgroundAdapter(int layoutResId, List<Integer> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, Integer res) {
        ImageView imageView = viewHolder.getView(R.id.img_feature_chat_background);
        // The resource id is loaded center-cropped with Glide's disk cache turned off.
        Glide.with(mContext).load(res).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()).into(imageView);

        viewHolder.setVisible(R.id.img_feature_chat_background_selected, viewHolder.getAdapterPosition() == selected);
    }
}
