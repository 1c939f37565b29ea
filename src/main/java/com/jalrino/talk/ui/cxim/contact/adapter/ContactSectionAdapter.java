package com.jalrino.talk.ui.cxim.contact.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.cxim.h2.group.ContactGrouping;
import com.jalrino.talk.ui.cxim.h2.group.RoleLabels;
import com.jalrino.talk.ui.cxim.GroupInfoCache;
import com.jalrino.talk.ui.cxim.GroupInfoLoader;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.TribeLevelViews;
import com.jalrino.talk.ui.tribe.OfficialBadgeHelper;
import com.jalrino.talk.widget.RoundedSquareImageView;

import java.util.List;

/**
 * Sectioned list adapter for contacts or group members.
 *
 * <p>Rows are built by {@link ContactGrouping}: header rows (no contact) show a section title,
 * item rows show avatar, name, role label and official badge. In selectable mode the level chip
 * is filled from an optional {@link GroupInfoLoader}, falling back to {@link GroupInfoCache}.
 */
public final class ContactSectionAdapter extends BaseAdapter {

    private final List<ContactEntity> contacts;
    /** Switches avatar loading, role labels, row building and the level chip. */
    private final boolean selectable;
    /** Optional source of group info; may be null. */
    private final GroupInfoLoader userStateSource;
    /**
     * Rebuilt from contacts in the constructor and on each notifyDataSetChanged. A row with a null
     * contact is a header.
     */
    private List<ContactGrouping.ListRow> mDataList;

    /**
     * @param contacts        contact/member list
     * @param selectable      selectable mode flag
     * @param userStateSource optional group info source; may be null
     */
    public ContactSectionAdapter(List<ContactEntity> contacts, boolean selectable,
                                 GroupInfoLoader userStateSource) {
        // Kept by reference. Edits to the list show only after notifyDataSetChanged rebuilds the
        // rows.
        this.contacts = contacts;
        this.selectable = selectable;
        this.userStateSource = userStateSource;
        mDataList = ContactGrouping.buildRows(contacts, selectable);
    }

    /** Constructor without a group info source. */
    public ContactSectionAdapter(List<ContactEntity> contacts, boolean selectable) {
        this(contacts, selectable, null);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public ContactEntity getItem(int position) {
        return mDataList.get(position).contact;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the values from getItemViewType (0 header, 1 contact). The list recycles
        // convertView by type, so a header never receives a contact view.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == null ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return getItem(position) != null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false; // some items are header (null) rows
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) == null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_contact_group_section, parent, false);
            }
            // The section layout's root must be a TextView, because the view is cast directly.
            TextView tv = (TextView) convertView;
            tv.setText(mDataList.get(position).header);
            return convertView;
        }

        // Contact / member item.
        UnifiedViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_contact_group_unified, parent, false);
            holder = new UnifiedViewHolder();
            holder.avatarView = (RoundedSquareImageView) convertView.findViewById(R.id.group_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.group_name);
            holder.roleView = (TextView) convertView.findViewById(R.id.group_role);
            convertView.setTag(holder);
        } else {
            holder = (UnifiedViewHolder) convertView.getTag();
        }

        ContactEntity contact = getItem(position);

        // Avatar + nickname.
        if (selectable) {
            AvatarLoader.loadTribeAvatar(holder.avatarView, contact.getFriend_uid(), contact.getAvatar());
        } else {
            AvatarLoader.loadAvatar(holder.avatarView, contact.getAvatar(), contact.getFriend_uid(), true);
        }
        holder.nameView.setText(contact.getAlias());

        // Level chip (selectable mode only).
        GroupInfoLoader.GroupInfo2 g2 = null;
        // g2 stays null outside selectable mode, so the chip then always gets null. With a loader
        // present, GroupInfoCache is never read.
        if (selectable) {
            g2 = userStateSource != null ? userStateSource.getGroupInfo2(contact.getFriend_uid())
                    : GroupInfoCache.getCachedGroup(contact.getFriend_uid());
        }
        // memberCount is passed only for tribe groups. Missing info or a non-tribe group passes
        // null.
        TribeLevelViews.bindLevelChip(convertView, g2 != null && g2.isTribe ? g2.memberCount : null);

        // Role label, hidden when empty; also appended to the content description.
        String roleLabel = RoleLabels.labelFor(contact.getGroupRole(), selectable);
        holder.roleView.setText(roleLabel);
        // RoleLabels.label must not return null. An empty label hides the view and leaves the
        // description as the alias alone. Alias "abc" with label "群主" gives "abc，群主".
        holder.roleView.setVisibility(roleLabel.isEmpty() ? View.GONE : View.VISIBLE);
        convertView.setContentDescription(contact.getAlias()
                + (roleLabel.isEmpty() ? "" : "，" + roleLabel));

        // Official badge next to the name.
        OfficialBadgeHelper.applyBadgeWithDescription(holder.nameView, contact.getFriend_uid(), false, convertView);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are rebuilt before the base call, so the list reads getCount and getItem from the
        // new rows.
        mDataList = ContactGrouping.buildRows(contacts, selectable);
        super.notifyDataSetChanged();
    }

    private static final class UnifiedViewHolder {
        RoundedSquareImageView avatarView;
        TextView nameView;
        TextView roleView;
    }
}
