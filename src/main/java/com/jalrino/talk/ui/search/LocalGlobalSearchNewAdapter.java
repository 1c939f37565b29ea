/*
 * Binds one matched message to the shared contact item layout, showing its formatted send time,
 * avatar, display name and content.
 */
package com.jalrino.talk.ui.search;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

public class LocalGlobalSearchNewAdapter extends BaseQuickAdapter<QueryMessageBean, BaseViewHolder> {
    public LocalGlobalSearchNewAdapter() {
        super(R.layout.nim_contacts_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, QueryMessageBean bean) {
        HeadImageView headImageView = helper.getView(R.id.contacts_item_head);
        TextView tv_name = helper.getView(R.id.contacts_item_name);
        TextView tv_time = helper.getView(R.id.contacts_item_time);
        TextView tvDesc = helper.getView(R.id.contacts_item_desc);
        // Visibility is set on every bind, so a recycled item view always shows the time.
        tv_time.setVisibility(View.VISIBLE);
        tv_time.setText(TimeUtil.getTimeShowString(bean.getSendTime(), false));
        // Type 1 is treated as a group: the avatar is keyed by the conversation id with the group
        // flag set; otherwise it is keyed by the sender.
        AvatarLoader.loadAvatarWithFallback(headImageView, bean.getAvatar(), bean.getType() == 1 ? bean.getConvId() : bean.getFrom(), bean.getType() == 1);
        tv_name.setText(bean.getDisplay_name());
        tvDesc.setText(bean.getContent());
    }

}
