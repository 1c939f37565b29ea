/*
 * Binds FriendBean rows to a contact-select layout, showing each friend's avatar, alias and a
 * checkbox.
 */
package com.jalrino.talk.ui.cxim.contact.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class ContactAdapter extends BaseQuickAdapter<FriendBean, BaseViewHolder> {
    public ContactAdapter() {
        super(R.layout.nim_contacts_select_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendBean bean) {
        ImageView imgSelect = helper.getView(R.id.imgSelect);
        HeadImageView headImageView = helper.getView(R.id.img_head);
        TextView tvNickname = helper.getView(R.id.tv_nickname);

        // The checkbox is always shown with the unchecked drawable, since the adapter keeps no
        // selection state. The avatar call passes false for its last flag, where group rows
        // elsewhere pass true.
        imgSelect.setVisibility(View.VISIBLE);
        AvatarLoader.loadAvatarWithFallback(headImageView, bean.getAvatar(), bean.getFriend_uid(), false);
        tvNickname.setText(bean.getAlias());
        imgSelect.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
    }
}
