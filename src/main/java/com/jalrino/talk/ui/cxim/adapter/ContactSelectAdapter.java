/*
 * Shows contacts in letter groups, with one header per group and a row per contact that has an
 * avatar, alias and checkbox. Selection is kept as a set of friend uids, apart from the list data,
 * so setData leaves existing selections in place. Callers pass group and child positions to
 * isSelected, selectItem and cancelItem, which look up the entity and then test, add or remove its
 * uid. Select and cancel redraw the whole list, and onBindChildViewHolder reads the set again to
 * draw each checkbox.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.cxim.contact.entity.ContactGroupEntity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.HashSet;
import java.util.List;

public class ContactSelectAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Read once when the class is initialised, as the avatar_max_size dimension in pixels
     * truncated to int, so NimUIKit's context must already be set by then.
     */
    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);

    private List<ContactGroupEntity> mContactGroupEntities;
    private Context mContext;

    public ContactSelectAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Keyed by friend uid, so adding a uid twice keeps one entry. Only cancelItem removes entries.
     */
    private HashSet<String> selects = new HashSet<>();

    public void setData(List<ContactGroupEntity> contactGroupEntities) {
        this.mContactGroupEntities = contactGroupEntities;
        notifyDataSetChanged();
    }

    /**
     * Marks the given accounts as already selected.
     *
     * @param alreadySelectedAccounts
     */
    public final void setAlreadySelectedAccounts(List<String> alreadySelectedAccounts) {
        // Adds to the existing set rather than replacing it, and does not refresh; rows already
        // bound keep their old checkbox until the next notify.
        selects.addAll(alreadySelectedAccounts);
    }

    /**
     * Both positions index straight into the data, so out-of-range values throw. A null child
     * counts as unselected.
     */
    public final boolean isSelected(int groupPosition, int childPosition) {
        ContactEntity contactEntity = mContactGroupEntities.get(groupPosition).getChildren().get(childPosition);
        if (contactEntity != null) {
            return selects.contains(contactEntity.getFriend_uid());
        }
        return false;
    }

    /**
     * Selecting a uid already in the set changes nothing, but the whole list is still refreshed.
     */
    public final void selectItem(int groupPosition, int childPosition) {
        ContactEntity contactEntity = mContactGroupEntities.get(groupPosition).getChildren().get(childPosition);
        if (contactEntity != null) {
            selects.add(contactEntity.getFriend_uid());
        }
        notifyDataSetChanged();
    }

    public final void cancelItem(int groupPosition, int childPosition) {
        ContactEntity contactEntity = mContactGroupEntities.get(groupPosition).getChildren().get(childPosition);
        if (contactEntity != null) {
            selects.remove(contactEntity.getFriend_uid());
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every group gets a header row and none gets a footer, so the footer layout 0 is never
        // inflated.
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getGroupCount() {

        // Null data yields zero groups, so nothing is drawn before setData.
        return mContactGroupEntities == null ? 0 : mContactGroupEntities.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ContactEntity> children = mContactGroupEntities.get(groupPosition).getChildren();

        // A group whose children list is null shows only its header.
        return children == null ? 0 : children.size();
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.nim_contacts_abc_item;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_tribe_contacts_select_new;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int position) {
        TextView nickname = (TextView) holder.get(R.id.tv_nickname);
        // The position is used as the group index into the data list.
        String title = mContactGroupEntities.get(position).getHeader();

        nickname.setText(title);
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int position) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        ImageView imgSelect = (ImageView) holder.get(R.id.imgSelect);
        ContactEntity contactEntity = mContactGroupEntities.get(groupPosition).getChildren().get(childPosition);
        HeadImageView contact_select_area_image = holder.get(R.id.img_head);
        TextView nickname = (TextView) holder.get(R.id.tv_nickname);

        // false marks this as a single contact's avatar, not a group's; the uid is the fallback
        // key.
        AvatarLoader.loadAvatarWithFallback(contact_select_area_image, contactEntity.getAvatar(), contactEntity.getFriend_uid(), false);

        nickname.setText(contactEntity.getAlias());
        // Only the background drawable switches, so the checkbox always stays visible in this
        // layout.
        if (isSelected(groupPosition, childPosition)) {
            imgSelect.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
        } else {
            imgSelect.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
        }
    }

    /**
     * Returns the live list, not a copy, so edits to it show up after the next notify.
     */
    public List<ContactGroupEntity> getContactGroupEntities() {
        return mContactGroupEntities;
    }
}
