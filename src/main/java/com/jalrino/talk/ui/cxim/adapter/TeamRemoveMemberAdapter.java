/*
 * Binds a selectable contact list, grouped by letter, from which members are picked for removal.
 * The selection is a set of friend uids, so it follows contacts rather than row positions.
 * selectItem and cancelItem change it by position and then refresh the whole list. A row shows its
 * letter header only when it is the first row with that initial, found by a linear scan in
 * getPositionForSection.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.HashSet;

public class TeamRemoveMemberAdapter extends BaseQuickAdapter<ContactEntity, BaseViewHolder> {


    /**
     * Holds uids, so selecting the same contact twice keeps one entry.
     */
    private HashSet<String> selects = new HashSet<>();

    public TeamRemoveMemberAdapter() {
        super(R.layout.item_remove_member);
    }


    /**
     * position must be a valid index into getData(), otherwise get throws
     * IndexOutOfBoundsException.
     */
    public final void cancelItem(int position) {
        ContactEntity contactUserInfo = (ContactEntity) getData().get(position);
        if (contactUserInfo != null) {
            this.selects.remove(contactUserInfo.getFriend_uid());
        }


        notifyDataSetChanged();
    }

    /**
     * Compares each row's upper-cased first letter with section and returns the first matching
     * index, or -1. Every row's letters string must be non-empty, or charAt throws.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            if (mData.get(i).getLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the upper-cased first character of the row's letters as an int.
     */
    public int getSectionForPosition(int position) {
        return mData.get(position).getLetters().toUpperCase().charAt(0);
    }

    public final boolean isSelected(int position) {
        ContactEntity contactUserInfo = (ContactEntity) getData().get(position);
        return contactUserInfo != null ? this.selects.contains(contactUserInfo.getFriend_uid()) : false;
    }

    public final void selectItem(int position) {
        ContactEntity contactUserInfo = (ContactEntity) getData().get(position);
        if (contactUserInfo != null) {
            this.selects.add(contactUserInfo.getFriend_uid());
        }

        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactEntity item) {
        ImageView ivIcon = helper.getView(R.id.imgSelect);
        HeadImageView head = helper.getView(R.id.img_head);
        TextView tvUname = helper.getView(R.id.tv_nickname);
        TextView tvTag = helper.getView(R.id.tag);


        ivIcon.setVisibility(View.VISIBLE);

        AvatarLoader.loadAvatar(head, item.getAvatar(), item.getFriend_uid(), false);
        tvUname.setText(item.getAlias());
        // Checked state is resolved by binding position at bind time, so every change needs the
        // full refresh done by selectItem and cancelItem.
        if (isSelected(helper.getBindingAdapterPosition())) {
            ivIcon.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
        } else {
            ivIcon.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
        }

        // For example, with letters "A", "A", "B", positions 0 and 2 show headers "A" and "B"
        // while position 1 hides its header. Each bind rescans from the start, so cost grows with
        // the position.
        char c = (char) getSectionForPosition(helper.getBindingAdapterPosition());
        if (helper.getBindingAdapterPosition() == getPositionForSection(c)) {
            tvTag.setVisibility(View.VISIBLE);
            tvTag.setText(mData.get(helper.getBindingAdapterPosition()).getLetters());
        } else {
            tvTag.setVisibility(View.GONE);
        }
    }
}
