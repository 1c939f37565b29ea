/*
 * Supplies an expandable list with titled groups of contacts: groupTitles.get(i) heads the group
 * whose children are childContacts.get(i), so both lists must share index order. Row views are
 * recycled through holders kept in each view's tag. A child row shows the avatar and alias, a
 * corner mark when TeamDataCache reports the extra value as a tribe, and a role label taken from
 * ChatManager's group member record. Lists are held by reference, so notifyDataSetChanged must
 * follow any change to them.
 */
package com.jalrino.talk.ui.cxim.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.widget.RoundedSquareImageView;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.TeamDataCache;

import java.util.List;

public class ContactGroupExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to load the expand arrow drawables; inflation uses the parent's context.
     */
    private Context context;
    private List<String> groupTitles;
    /**
     * Index i holds the children of group i.
     */
    private List<List<ContactEntity>> childContacts;

    public ContactGroupExpandableAdapter(Context context, List<String> groupTitles, List<List<ContactEntity>> childContacts) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childContacts = childContacts;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Out-of-range positions throw IndexOutOfBoundsException from the list.
        return childContacts.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same id appears in different groups.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder = null;
        // Only a freshly inflated view gets its lookups done; a recycled view reuses the holder
        // from its tag, so each bound view is reset below on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_group_item, parent, false);
            holder = new ChildViewHolder();
            holder.headLayout = (RelativeLayout) convertView.findViewById(R.id.head_layout);
            holder.headImage = convertView.findViewById(R.id.contacts_item_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.contacts_item_name);
            holder.descView = (TextView) convertView.findViewById(R.id.contacts_item_desc);
            holder.adminView = convertView.findViewById(R.id.textAdmin);
            holder.angleMarkView = (ImageView) convertView.findViewById(R.id.iv_angle_mark);
            holder.dividerView = convertView.findViewById(R.id.view);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        ContactEntity contactsDataItem = (ContactEntity) getChild(groupPosition, childPosition);

        // The last argument is true only for contacts whose type is 1.
        AvatarLoader.loadAvatar(holder.headImage, contactsDataItem.getAvatar(), contactsDataItem.getFriend_uid(), contactsDataItem.getType() == 1);
        holder.nameView.setText(contactsDataItem.getAlias());
        holder.descView.setVisibility(View.GONE);
        holder.dividerView.setVisibility(View.GONE);
        // A null or empty extra hides the mark without querying TeamDataCache.
        if (!TextUtils.isEmpty(contactsDataItem.getExtra())) {
            boolean isTeam = TeamDataCache.getInstance().isTribe(contactsDataItem.getExtra());
            holder.angleMarkView.setVisibility(isTeam ? View.VISIBLE : View.GONE);
        } else {
            holder.angleMarkView.setVisibility(View.GONE);
        }
        //添加管理员标签
        GroupMemberDb groupMemberInfo = ChatManager.Instance().getGroupMemberInfo(contactsDataItem.getFriend_uid(), ChatManager.Instance().getUserId());
        // The record is looked up with the contact's friend uid first and the current user's id
        // second; a null result hides the label.
        if (groupMemberInfo != null) {
            // Type 1 shows the administrator label and type 2 the group-owner label; any other
            // type, such as 0, hides it.
            if (groupMemberInfo.getType() == 1 || groupMemberInfo.getType() == 2) {
                holder.adminView.setVisibility(View.VISIBLE);
                holder.adminView.setText(groupMemberInfo.getType() == 1 ? "管理员" : "群主");
            } else {
                holder.adminView.setVisibility(View.GONE);
            }
        } else {
            holder.adminView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An index outside childContacts throws here, so childContacts needs an entry for every
        // group title.
        return childContacts.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The group count follows groupTitles alone.
        return groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_team_one_level, parent, false);
            holder = new GroupViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.statusView = convertView.findViewById(R.id.iv_status);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.titleView.setText(groupTitles.get(groupPosition));
        // The arrow is set on every bind, so a recycled header never keeps the previous group's
        // state: expanded shows the drop-down image, and collapsed shows the put-up image.
        if (isExpanded) {
            holder.statusView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.iv_contacts_drop_down));
        } else {
            holder.statusView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.iv_contacts_put_up));
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row reports itself as selectable.
        return true;
    }

    /**
     * Caches the child row's views so findViewById runs once per inflated view.
     */
    static class ChildViewHolder {
        RelativeLayout headLayout;
        RoundedSquareImageView headImage;
        TextView adminView;
        TextView nameView;
        TextView descView;
        ImageView angleMarkView;
        View dividerView;
    }

    /**
     * Caches the group header's title and arrow views.
     */
    static class GroupViewHolder {
        TextView titleView;
        ImageView statusView;
    }



/**
 * Computed once at class initialization from NimUIKit's context resources, so that context must be
 * set before this class is first loaded; the cast truncates the float dimension, for example 40.7
 * to 40.
 */
public static final int avatarMaxSize = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);

}
