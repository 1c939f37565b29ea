/*
 * Shows one numbered topic name per row, taking the number from the row's position in the adapter
 * rather than from the item.
 */
package com.jalrino.talk.ui.square.topic.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.square.topic.bean.HotTopicData;

import java.util.List;

public class RecommonTopicAdapter extends BaseQuickAdapter<HotTopicData.ResultDataBean.ListBean, BaseViewHolder> {

    public RecommonTopicAdapter(int layoutResId, List<HotTopicData.ResultDataBean.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HotTopicData.ResultDataBean.ListBean item) {

        TextView rank = (TextView) helper.getView(R.id.tv_rank);
        rank.setText((helper.getAdapterPosition()+1)+"");

        // Positions 0 to 2 (ranks 1 to 3) get the red badge and later positions get the gray one,
        // so position 3 shows 4 on gray. Both branches set a background so a reused row never
        // keeps the wrong colour.
        if(helper.getAdapterPosition()>2){
            rank.setBackgroundResource(R.mipmap.iv_rank_gray);
        }else{
            rank.setBackgroundResource(R.mipmap.iv_rank_red);
        }

        helper.setText(R.id.tv_content,item.getName());
    }

}
