/*
 * Binds one hot-topic entry per row of a BaseQuickAdapter list. The library calls convert for each
 * row on screen. Convert fills in the rank, the name, a badge chosen by hot type, the comment and
 * view counts, and a picture. The Context passed to the constructor is kept only to start Glide
 * image loads.
 */
package com.jalrino.talk.ui.square.topic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.square.topic.bean.HotTopicData;

import java.util.List;

public class HotTopAdapter extends BaseQuickAdapter<HotTopicData.ResultDataBean.ListBean,BaseViewHolder> {

    private  Context mContext;
    public HotTopAdapter(int layoutResId, List<HotTopicData.ResultDataBean.ListBean> data,Context context) {
        super(layoutResId, data);
        this.mContext = context;
    }

    @Override
    protected void convert( BaseViewHolder helper, HotTopicData.ResultDataBean.ListBean item) {

        TextView hot_type = (TextView) helper.getView(R.id.tv_head);

        // The rank is joined to an empty string so that setText always receives a String, whatever
        // type getRank returns.
        helper.setText(R.id.tv_rank,item.getRank()+"");
        helper.setText(R.id.tv_content,item.getName());

        // Hot types 1 and 2 each get their own label and background, and any other value hides the
        // badge. Both shown branches set VISIBLE again because a reused row may have been hidden
        // by an earlier item.
        if(item.getHot_type() ==1){
            hot_type.setText("爆");
            hot_type.setBackgroundResource(R.drawable.txt_bao_bg);
            hot_type.setVisibility(View.VISIBLE);
        }else if(item.getHot_type()==2){
            hot_type.setText("热");
            hot_type.setBackgroundResource(R.drawable.txt_hot_bg);
            hot_type.setVisibility(View.VISIBLE);
        }else{
            hot_type.setVisibility(View.GONE);
        }

        // Counts are shown as the raw value followed by a fixed suffix, with no formatting of
        // large numbers.
        helper.setText(R.id.tv_ping_lun,item.getComments()+"条热议");
        helper.setText(R.id.tv_see,item.getViews()+"次浏览");

        // A null or empty URL falls back to the bundled default picture. Setting that picture
        // explicitly also replaces an image left on a reused row.
        if(!TextUtils.isEmpty(item.getImage_url())){
              Glide.with(mContext).load(item.getImage_url()).into((ImageView)helper.getView(R.id.iv_pic));
        }else{
            helper.setImageResource(R.id.iv_pic,R.mipmap.topic_default);
        }

    }
}
