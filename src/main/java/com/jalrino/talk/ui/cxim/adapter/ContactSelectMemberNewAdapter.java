/*
 * Lists members with avatar and alias in one of three modes. Mention mode, fixed in the
 * constructor, shows a check only on selected rows, gives screen readers a checkable state and
 * badges bot ids. Otherwise multi shows a checkbox on every row, and single mode hides it.
 * Selection is a set of friend uids changed by position through selectItem and cancelItem. A
 * letter tag shows on the first row of each letter, which assumes the data is sorted by
 * getLetters.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.agent.AssistantNameResolver;
import com.jalrino.talk.ui.agent.AgentOutbox;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.HashSet;
import java.util.List;

public class ContactSelectMemberNewAdapter extends BaseQuickAdapter<ContactEntity, BaseViewHolder> {
    /**
     * Whether the list is used to pick members to mention.
     */
    private final boolean mentionMode;

    public ContactSelectMemberNewAdapter() {
        this(false);
    }

    public ContactSelectMemberNewAdapter(boolean mentionMode) {
        super(mentionMode ? R.layout.item_mention_member : R.layout.item_tribe_contacts_select_member);
        this.mentionMode = mentionMode;

    }

    /**
     * Only read when mentionMode is false. Setting it does not refresh rows already bound.
     */
    private boolean multi;

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);
    private HashSet<String> selects = new HashSet<>();

    /**
     * Marks the given accounts as already selected.
     *
     * @param alreadySelectedAccounts
     */
    public final void setAlreadySelectedAccounts(List<String> alreadySelectedAccounts) {
        selects.addAll(alreadySelectedAccounts);
    }

    /**
     * Takes a data index, not an adapter position; callers must subtract any header count.
     */
    public final boolean isSelected(int position) {
        ContactEntity contactEntity = getData().get(position);
        if (contactEntity != null) {
            return selects.contains(contactEntity.getFriend_uid());
        }
        return false;
    }

    public final void selectItem(int position) {
        ContactEntity contactEntity = getData().get(position);
        if (contactEntity != null) {
            selects.add(contactEntity.getFriend_uid());
        }
        notifyDataSetChanged();
    }

    public final void cancelItem(int position) {
        ContactEntity contactEntity = getData().get(position);
        if (contactEntity != null) {
            selects.remove(contactEntity.getFriend_uid());
        }
        notifyDataSetChanged();
    }


    @Override
    protected void convert(BaseViewHolder helper, ContactEntity item) {
        ImageView imgSelect = helper.getView(R.id.imgSelect);
        HeadImageView contactSelectAreaImage = helper.getView(R.id.img_head);
        TextView nickname = helper.getView(R.id.tv_nickname);
        TextView firstLetter = helper.getView(R.id.tag);

        AvatarLoader.loadAvatarWithFallback(contactSelectAreaImage, item.getAvatar(), item.getFriend_uid(), false);
        String alias = item.getAlias();
        // Bot names are reformatted only in mention mode; other modes show the raw alias.
        if (mentionMode && AgentOutbox.isBotId(item.getFriend_uid())) {
            alias = AssistantNameResolver.resolveName(alias, null);
        }
        nickname.setText(alias);
        if (mentionMode) {
            // Read straight from the set by uid, so this path does not depend on the row's
            // position.
            boolean selected = selects.contains(item.getFriend_uid());
            helper.itemView.setSelected(selected);
            // Bot ids get a suffix ending in AI, so screen readers announce them as AI members.
            helper.itemView.setContentDescription(alias
                    + (AgentOutbox.isBotId(item.getFriend_uid()) ? "\uff0cAI" : ""));
            // A new delegate is set on every bind and captures this bind's selected value, so the
            // state read aloud matches the icon.
            ViewCompat.setAccessibilityDelegate(helper.itemView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setCheckable(true);
                    info.setChecked(selected);
                }
            });
            // INVISIBLE keeps the icon's space when unselected; the drawable is always the checked
            // one, so visibility alone shows the state.
            imgSelect.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            imgSelect.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
            helper.setVisible(R.id.mention_ai_badge, AgentOutbox.isBotId(item.getFriend_uid()));
        } else if (multi) {
            imgSelect.setVisibility(View.VISIBLE);
            // Converts adapter position to data index; with one header, adapter position 3 becomes
            // data index 2.
            if (isSelected(helper.getBindingAdapterPosition() - getHeaderLayoutCount())) {
                imgSelect.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
            } else {
                imgSelect.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
            }
        } else {
            imgSelect.setVisibility(View.GONE);
        }

        // The section is the char code of the uppercased first char of getLetters. If the
        // letters begin with 'B', the section is 66 and the tag shows only on the first row whose
        // uppercased first char is 'B'.
        int section = getSectionForPosition(helper.getBindingAdapterPosition() - getHeaderLayoutCount());
        int position = helper.getBindingAdapterPosition() - getHeaderLayoutCount();
        if (position == getPositionForSection(section)) {
            firstLetter.setVisibility(View.VISIBLE);
            firstLetter.setText(getData().get(helper.getBindingAdapterPosition() - getHeaderLayoutCount()).getLetters());
        } else {
            firstLetter.setVisibility(View.GONE);
        }
    }

    /**
     * Scans from the start on every call, so each bind costs time linear in list size. It returns
     * -1 when no row matches, and throws if any letters string is empty.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getData().size(); i++) {
            String sortStr = getData().get(i).getLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the uppercased first char widened to int, as getPositionForSection compares it.
     */
    public int getSectionForPosition(int position) {
        return getData().get(position).getLetters().toUpperCase().charAt(0);
    }
}
