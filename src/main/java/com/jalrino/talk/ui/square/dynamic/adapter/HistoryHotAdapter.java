/*
 * Binds each offered topic to a chip showing "#" plus its name. It attaches no click handling of
 * its own, so picking a chip has to be wired up by whatever code owns the adapter.
 */
package com.jalrino.talk.ui.square.dynamic.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.square.bean.SquareDynamicData;

import java.util.List;

/** Recently used or hot topics offered in the topic picker, one "#name" chip each. */
public class HistoryHotAdapter extends BaseQuickAdapter<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean, BaseViewHolder> {

    public HistoryHotAdapter(int layoutResId, List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SquareDynamicData.ResultDataBean.PostsBean.TopicsBean item) {
        // Null-checked, so a layout without this view binds without failing.
        TextView name = helper.getView(R.id.sq_topic_name);
        if (name != null) {
            name.setText("#" + item.getName());
        }
    }
}
