/*
 * Backs a two-level ExpandableListView: each group is a title string, and children holds that
 * group's ContactEntity rows at the same index. Views are recycled through holders stored in each
 * view's tag. Child rows show the avatar, alias, a tribe corner mark and a role label. The role
 * label comes from the current user's membership record in that contact's group.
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

public class ContactExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Read once when the class loads, so NimUIKit.getContext() must already return a context by
     * then.
     */
    public final static int avatarMaxSize = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);
    private List<String> groups;
    private List<List<ContactEntity>> children;
    private Context context;

    /**
     * Both lists are kept by reference, not copied. children must have one list for every entry in
     * groups, in the same order.
     */
    public ContactExpandableAdapter(Context context, List<String> groups,
                                    List<List<ContactEntity>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }


    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws IndexOutOfBoundsException if children is shorter than groups.
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. A child id is only its index inside its group, so children in
        // different groups can share an id.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // When convertView is null, the layout is inflated and its views are cached in a holder. A
        // recycled view reuses the holder from its tag.
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_contacts_team_one_level, parent, false);
            holder = new GroupViewHolder();
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.tv_type);
            holder.statusIcon = (ImageView) convertView
                    .findViewById(R.id.iv_status);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.titleText.setText(groups.get(groupPosition));

        // An expanded group shows the drop-down icon, and a collapsed one shows the put-up icon.
        if (isExpanded) {
            holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.iv_contacts_drop_down));
        } else {
            holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.iv_contacts_put_up));
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nim_group_item, parent, false);
            holder = new ChildViewHolder();
            holder.headLayout = (RelativeLayout) convertView.findViewById(R.id.head_layout);
            holder.headImage = (RoundedSquareImageView) convertView.findViewById(R.id.contacts_item_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.contacts_item_name);
            holder.descText = (TextView) convertView.findViewById(R.id.contacts_item_desc);
            holder.adminText = (TextView) convertView.findViewById(R.id.textAdmin);
            holder.angleMark = (ImageView) convertView.findViewById(R.id.iv_angle_mark);
            holder.divider = convertView.findViewById(R.id.view);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // getChild returns Object, so it is cast back to ContactEntity. The avatar loader's last
        // flag is true only for entries whose type is 1.
        ContactEntity teamContact = (ContactEntity) getChild(groupPosition, childPosition);
        AvatarLoader.loadAvatarWithFallback(holder.headImage, teamContact.getAvatar(), teamContact.getFriend_uid(), teamContact.getType() == 1);
        holder.nameText.setText(teamContact.getAlias());
        // 群描述
        holder.descText.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);

        // The corner mark shows only when extra is non-empty and TeamDataCache reports it as a
        // tribe. An empty extra hides it without asking the cache.
        if (!TextUtils.isEmpty(teamContact.getExtra())) {
            holder.angleMark.setVisibility(TeamDataCache.getInstance().isTribe(teamContact.getExtra()) ? View.VISIBLE : View.GONE);
        } else {
            holder.angleMark.setVisibility(View.GONE);
        }

        // Looks up the current user's membership in the group whose id is the contact's
        // friend_uid, on every bind. Type 1 shows "管理员", type 2 shows "群主", and any other type or
        // a missing record hides the label. For example, a record of type 2 makes the label
        // visible with "群主".
        GroupMemberDb groupMemberInfo = ChatManager.Instance().getGroupMemberInfo(teamContact.getFriend_uid(), ChatManager.Instance().getUserId());
        if (groupMemberInfo != null) {
            if (groupMemberInfo.getType() == 1 || groupMemberInfo.getType() == 2) {
                holder.adminText.setVisibility(View.VISIBLE);
                holder.adminText.setText(groupMemberInfo.getType() == 1 ? "管理员" : "群主");
            } else {
                holder.adminText.setVisibility(View.GONE);
            }
        } else {
            holder.adminText.setVisibility(View.GONE);
        }
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so child click listeners fire.
        return true;
    }

    /**
     * Caches the group row's title and expand-state icon.
     */
    static class GroupViewHolder {
        TextView titleText;
        ImageView statusIcon;
    }

    /**
     * Caches the child row's views. headLayout is looked up but not used in binding here.
     */
    static class ChildViewHolder {
        RelativeLayout headLayout;
        RoundedSquareImageView headImage;
        TextView nameText;
        TextView descText;
        TextView adminText;
        ImageView angleMark;
        View divider;
    }
}
