/*
 * Fills each like cell through CircleRowText, which writes into the first text view found in the
 * row.
 */
package com.jalrino.talk.ui.friendscircle.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean;

import java.util.List;

/** The people who liked a moment, one per cell, on the moment's detail screen. */
public class FriendCircleDetailsLikesAdapter extends BaseQuickAdapter<MomentsBean.LikesBean, BaseViewHolder> {

    public FriendCircleDetailsLikesAdapter(int layoutResId, List<MomentsBean.LikesBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentsBean.LikesBean item) {
        if (item == null) return;
        // Shows the liker's name, or the accid when the name is empty.
        CircleRowText.set(helper.itemView, TextUtils.isEmpty(item.getName()) ? item.getAccid() : item.getName());
    }
}
