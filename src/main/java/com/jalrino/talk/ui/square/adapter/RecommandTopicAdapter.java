/*
 * Binds each recommended topic to one row: the name after a "#", the view count with a fixed
 * suffix, and the topic picture. The picture loads through Glide with the context given at
 * construction.
 */
package com.jalrino.talk.ui.square.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.square.bean.SquareHomeData;

import java.util.List;

/** The recommended-topic grid on the square home: picture, name and view count of each topic. */
public class RecommandTopicAdapter extends BaseQuickAdapter<SquareHomeData.ResultDataBean.RecommendTopicListBean, BaseViewHolder> {
    private final Context context;

    public RecommandTopicAdapter(int layoutResId, List<SquareHomeData.ResultDataBean.RecommendTopicListBean> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SquareHomeData.ResultDataBean.RecommendTopicListBean item) {
        setText(helper, R.id.sq_topic_name, "#" + item.getName());
        // A topic with 350 views shows "350次浏览".
        setText(helper, R.id.sq_topic_info, item.getViews() + "次浏览");
        ImageView picture = helper.getView(R.id.sq_avatar);
        // The picture is loaded only when the row has the view and the url is not empty; otherwise
        // the ImageView is left as it is.
        if (picture != null && !TextUtils.isEmpty(item.getImage_url())) {
            Glide.with(context).load(item.getImage_url()).into(picture);
        }
    }

    /**
     * When no view is found for the id, the field is skipped rather than failing.
     */
    private static void setText(BaseViewHolder helper, int viewId, CharSequence text) {
        TextView view = helper.getView(viewId);
        if (view != null) {
            view.setText(text);
        }
    }
}
