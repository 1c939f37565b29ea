/*
 * Shows blocked friends from FriendBean items as rows with an avatar and a name, using the
 * item_black_list layout.
 */
package com.jalrino.talk.ui.personal.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class BlackListNewAdapter extends BaseQuickAdapter<FriendBean, BaseViewHolder> {

    /**
     * Evaluated once at class initialization through the NIM UI kit context, so that context must
     * exist before this class is first loaded.
     */
    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) (NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size));

    public BlackListNewAdapter() {
        super(R.layout.item_black_list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, FriendBean item) {
        HeadImageView headImageView = baseViewHolder.getView(R.id.head_image);
        TextView txtNAme = baseViewHolder.getView(R.id.account);
        AvatarLoader.loadAvatar(headImageView, item.getAvatar(), item.getFriend_uid(), false);
        // The display name is used when it is non-empty; otherwise the alias is shown as it is,
        // even if it is empty.
        txtNAme.setText(!TextUtils.isEmpty(item.getDisplay_name()) ? item.getDisplay_name() : item.getAlias());
    }

}
