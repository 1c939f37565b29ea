/*
 * Fills each friend row with the avatar, loaded with the friend uid as fallback key, the alias as
 * the name line and the display name as the intro line.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.design.AvatarLoader;

public class FriendListAdapter extends BaseQuickAdapter<FriendBean, BaseViewHolder> {
    public FriendListAdapter() {
        super(R.layout.item_friend_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendBean item) {
        RoundedImageView portraitImageView = helper.getView(R.id.portraitImageView);
        TextView nameTextView = helper.getView(R.id.nameTextView);
        TextView introTextView = helper.getView(R.id.introTextView);

        // false tells the loader this is a single person's avatar, not a group's.
        AvatarLoader.loadAvatarWithFallback(portraitImageView, item.getAvatar(), item.getFriend_uid(), false);
        nameTextView.setText(item.getAlias());
        introTextView.setText(item.getDisplay_name());
    }
}
