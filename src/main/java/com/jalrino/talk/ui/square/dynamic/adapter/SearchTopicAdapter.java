package com.jalrino.talk.ui.square.dynamic.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.square.bean.SquareDynamicData;

import java.util.List;

/**
 * Topics matching the typed search text. An entry with only a name (no match on the server) is
 * the typed text offered as a new topic, so it shows no view count.
 */
public class SearchTopicAdapter extends BaseQuickAdapter<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean, BaseViewHolder> {

    public SearchTopicAdapter(int layoutResId, List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SquareDynamicData.ResultDataBean.PostsBean.TopicsBean item) {
        TextView name = helper.getView(R.id.sq_topic_name);
        if (name != null) {
            name.setText("#" + item.getName());
        }
        TextView info = helper.getView(R.id.sq_topic_info);
        if (info != null) {
            info.setText(item.getId() == 0 ? "" : item.getViews() + "次浏览");
        }
    }
}
