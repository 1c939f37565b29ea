/*
 * Binds one feed post per row: the author's nickname and avatar, a formatted time, the text, the
 * post's topics joined as "#name#" tags, and a line of like, comment and view counts. Avatars load
 * through Glide with the context given at construction.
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
import com.jalrino.talk.ui.friendscircle.utils.MomentTimeFormatter;
import com.jalrino.talk.ui.square.bean.SquareDynamicData;

import java.util.List;

/**
 * Rows of a square feed (recommended, newest, nearby, mine): the author, the time, the text, the
 * post's topics as "#name#" and its like / comment / view counts.
 */
public class SquareDynamicListAdapter extends BaseQuickAdapter<SquareDynamicData.ResultDataBean.PostsBean, BaseViewHolder> {
    private final Context context;

    public SquareDynamicListAdapter(int layoutResId, List<SquareDynamicData.ResultDataBean.PostsBean> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SquareDynamicData.ResultDataBean.PostsBean item) {
        SquareDynamicData.ResultDataBean.PostsBean.UserBean user = item.getUser();
        // A post without a user shows an empty nickname and loads no avatar.
        setText(helper, R.id.sq_nickname, user == null ? "" : user.getNickname());
        ImageView avatar = helper.getView(R.id.sq_avatar);
        if (avatar != null && user != null && !TextUtils.isEmpty(user.getAvatar())) {
            Glide.with(context).load(user.getAvatar()).into(avatar);
        }
        // The raw create_time string goes to MomentTimeFormatter, which decides the form shown.
        setText(helper, R.id.sq_time, MomentTimeFormatter.format(item.getCreate_time()));
        setText(helper, R.id.sq_content, item.getContent());
        StringBuilder topics = new StringBuilder();
        if (item.getTopics() != null) {
            for (SquareDynamicData.ResultDataBean.PostsBean.TopicsBean topic : item.getTopics()) {
                // Each tag ends with a space, and trim below drops the last one. Topics "a" and
                // "b" give "#a# #b#", while a null or empty list gives an empty line.
                topics.append('#').append(topic.getName()).append("# ");
            }
        }
        setText(helper, R.id.sq_topics, topics.toString().trim());
        // For example, 3 likes, 1 comment and 20 views give "3赞 · 1评论 · 20浏览".
        setText(helper, R.id.sq_counts, item.getLikes() + "赞 · " + item.getComments() + "评论 · " + item.getViews() + "浏览");
    }

    /**
     * Skips a field whose view the row layout lacks.
     */
    private static void setText(BaseViewHolder helper, int viewId, CharSequence text) {
        TextView view = helper.getView(viewId);
        if (view != null) {
            view.setText(text);
        }
    }
}
