/*
 * Binds each hot-topic item to one row: its rank as a number, its name, and its comment count
 * followed by a fixed suffix. For example, 12 comments show as "12条热议".
 */
package com.jalrino.talk.ui.square.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.square.bean.SquareHomeData;

import java.util.List;

/** The hot-topic ranking on the square home: rank, topic name and how much it is discussed. */
public class HotTopicRankAdapter extends BaseQuickAdapter<SquareHomeData.ResultDataBean.HotTopicListBean, BaseViewHolder> {

    public HotTopicRankAdapter(int layoutResId, List<SquareHomeData.ResultDataBean.HotTopicListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SquareHomeData.ResultDataBean.HotTopicListBean item) {
        setText(helper, R.id.sq_topic_rank, String.valueOf(item.getRank()));
        setText(helper, R.id.sq_topic_name, item.getName());
        setText(helper, R.id.sq_topic_info, item.getComments() + "条热议");
    }

    /**
     * Skips a field when no view is found for the id, so a row layout without that view just
     * leaves the field out.
     */
    private static void setText(BaseViewHolder helper, int viewId, CharSequence text) {
        TextView view = helper.getView(viewId);
        if (view != null) {
            view.setText(text);
        }
    }
}
