/*
 * Fills each cell with one contact's avatar, loaded from its avatar value with the friend uid as
 * fallback key. It keeps no selection or other state of its own.
 */
package com.jalrino.talk.ui.cxim.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class ContactSelectAvatarAdapter extends BaseQuickAdapter<ContactEntity, BaseViewHolder> {
    public ContactSelectAvatarAdapter() {
        super(R.layout.nim_contact_select_area_item);
    }

    /**
     * Evaluated once when the class is initialised, from NimUIKit's context, as pixels truncated
     * to int.
     */
    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);


    @Override
    protected void convert(BaseViewHolder helper, ContactEntity item) {
        HeadImageView contact_select_area_image = helper.getView(R.id.contact_select_area_image);

        // false tells the loader this is a single contact's avatar, not a group's.
        AvatarLoader.loadAvatarWithFallback(contact_select_area_image, item.getAvatar(), item.getFriend_uid(), false);
    }
}
