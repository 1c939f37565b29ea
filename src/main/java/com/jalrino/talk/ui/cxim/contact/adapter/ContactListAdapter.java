/*
 * Shows contacts as a flat list with section headers. ContactGrouper.group turns the items into
 * entries, and an entry with a null contact is a header carrying a title. showCheck is passed to
 * the grouper and also switches the avatar loader, whether a level chip identity is looked up, and
 * the role formatting. notifyDataSetChanged rebuilds the sections from the same items list, so
 * callers change that list and then call it.
 */
package com.jalrino.talk.ui.cxim.contact.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.chat.GroupIdentityStore;
import com.jalrino.talk.ui.chat.GroupIdentitySync;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.cxim.h2.group.ContactGrouping;
import com.jalrino.talk.ui.cxim.h2.group.RoleLabels;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.TribeLevelViews;
import com.jalrino.talk.ui.tribe.OfficialBadgeHelper;
import com.jalrino.talk.widget.RoundedSquareImageView;

import java.util.List;

public final class ContactListAdapter extends BaseAdapter {
    /**
     * Held by reference. Changes show up only after notifyDataSetChanged regroups it.
     */
    private final List<ContactEntity> items;
    private final boolean showCheck;
    /**
     * May be null, in which case identities come from GroupIdentityStore.
     */
    private final GroupIdentitySync selector;
    /**
     * Built in the constructor and rebuilt in notifyDataSetChanged. Positions index this list, not
     * items.
     */
    private List<ContactGrouping.ListRow> sections;

    public ContactListAdapter(List<ContactEntity> items, boolean showCheck) {
        this(items, showCheck, null);
    }

    public ContactListAdapter(List<ContactEntity> items, boolean showCheck,
                              GroupIdentitySync selector) {
        this.items = items;
        this.showCheck = showCheck;
        this.selector = selector;
        this.sections = ContactGrouping.buildRows(items, showCheck);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public ContactEntity getItem(int position) {
        return sections.get(position).contact;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks headers and type 1 marks contacts, matching the count of 2. This keeps the
        // ListView from passing a header view to a contact row or the other way round.
        return getItem(position) == null ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers can't be clicked. areAllItemsEnabled returns false so the ListView checks this
        // per position.
        return getItem(position) != null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A header inflates a layout whose root is cast to TextView and given the section title.
        if (getItem(position) == null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_contact_group_section, parent, false);
            }
            ((TextView) convertView).setText(sections.get(position).header);
            return convertView;
        }
        UnifiedViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_contact_group_unified, parent, false);
            holder = new UnifiedViewHolder();
            holder.avatar = (RoundedSquareImageView) convertView.findViewById(R.id.group_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.group_name);
            holder.roleText = (TextView) convertView.findViewById(R.id.group_role);
            convertView.setTag(holder);
        } else {
            holder = (UnifiedViewHolder) convertView.getTag();
        }

        ContactEntity item = getItem(position);
        if (showCheck) {
            AvatarLoader.loadTribeAvatar(holder.avatar, item.getFriend_uid(), item.getAvatar());
        } else {
            AvatarLoader.loadAvatarWithFallback(
                    holder.avatar, item.getAvatar(), item.getFriend_uid(), true);
        }
        holder.nameText.setText(item.getAlias());
        // An identity is looked up only when showCheck is set, from selector if one was given and
        // otherwise from GroupIdentityStore.
        GroupIdentitySync.GroupIdentity identity = showCheck ? (selector != null
                ? selector.getIdentity(item.getFriend_uid())
                : GroupIdentityStore.getIdentity(item.getFriend_uid())) : null;
        // A rank is passed only for an identity marked fromCache. In every other case
        // bindLevelChip receives null.
        TribeLevelViews.bindLevelChip(convertView, identity != null && identity.fromCache
                ? identity.memberRank : null);
        String roleLabel = RoleLabels.labelFor(item.getGroupRole(), showCheck);
        holder.roleText.setText(roleLabel);
        // An empty role label hides the role text entirely.
        holder.roleText.setVisibility(roleLabel.isEmpty() ? View.GONE : View.VISIBLE);
        String nameForReader = item.getAlias();
        // The spoken description joins alias and role with a full-width comma. For example, alias
        // "A" and role "B" give "A，B", while an empty role gives just "A".
        String roleForReader = roleLabel.isEmpty() ? "" : "，" + roleLabel;
        convertView.setContentDescription(nameForReader + roleForReader);
        OfficialBadgeHelper.applyBadgeWithDescription(holder.nameText, item.getFriend_uid(), false, convertView);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Regrouping happens before super so the ListView reads the new sections when it
        // refreshes.
        sections = ContactGrouping.buildRows(items, showCheck);
        super.notifyDataSetChanged();
    }

    /**
     * Caches the contact row's avatar, name and role views.
     */
    private static final class UnifiedViewHolder {
        RoundedSquareImageView avatar;
        TextView nameText;
        TextView roleText;
    }
}
