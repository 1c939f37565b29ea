/*
 * Binds the member-avatar grid of a group. A cell shows a member's avatar, alias and role badge,
 * or an empty placeholder for a null item, or an invite button. Whichever way isAdmin is set, a
 * cell with no member record and a nonzero image resource is drawn as the invite button, and every
 * other cell is drawn as an avatar. After the visibility is chosen, the badge text is always
 * derived from GroupRoleCache rather than from the member record's type.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrino.common.util.ImageLoader;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.bean.TeamHeadBeanNew;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.role.GroupRoleCache;
import com.jalrino.talk.ui.role.RoleBadgeStyle;
import com.jalrino.talk.ui.role.RoleText;
import com.netease.nim.uikit.NimUIKit;

public class TeamHeadNewAdapter extends BaseQuickAdapter<TeamHeadBeanNew, BaseViewHolder> {

    /**
     * Computed once, when the class is first loaded, from the avatar dimension resource.
     */
    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);
    /**
     * Only stored and returned here; convert does not read it.
     */
    private int size = 0;
    private boolean isAdmin;

    public TeamHeadNewAdapter() {
        super(R.layout.adapter_group_head);
    }
    /**
     * Returns "群主" for member type 2 and "管理员" for type 1, and an empty string for other types or
     * a null item; convert does not call it.
     */
    private String getLabelName(TeamHeadBeanNew item){
        String titleName="";
        if(item!=null){
            GroupMemberDb bean = item.getGroupMemberDb();
            if(bean.getType()==2){
                //群主
                titleName="群主";
            }else if(bean.getType()==1){
                //管理员
                titleName="管理员";
            }
        }
        return titleName;
    }

    public int getSize() {
        return size;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    protected void convert(BaseViewHolder helper, TeamHeadBeanNew item) {
        RoundedImageView head = helper.getView(R.id.headImage);
        head.setOval(true);
        ImageView ivAppend = helper.getView(R.id.btnImage);
        TextView tvName = helper.getView(R.id.textName);
        TextView tvAdmin = helper.getView(R.id.textAdmin);
        String convertMessage = "convert: " + getData().size();
        // A null item resets every view, so a recycled cell shows an empty avatar with no badge or
        // button.
        if (item == null) {
            AvatarLoader.loadAvatar(head, null, null, false);
            tvName.setText("");
            tvAdmin.setVisibility(View.GONE);
            ivAppend.setVisibility(View.INVISIBLE);
            head.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            return;
        }

        // A cell with a member record, or with no image resource, is drawn as an avatar.
        if (!isAdmin && (item.getGroupMemberDb() != null || item.getImage() == 0)) {
            head.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            ivAppend.setVisibility(View.INVISIBLE);
            if (item.getGroupMemberDb() != null) {
                AvatarLoader.loadAvatar(head, item.getGroupMemberDb().getAvatar(), item.getGroupMemberDb().getMid(), false);
                tvName.setText(item.getGroupMemberDb().getAlias());
            } else {
                AvatarLoader.loadAvatar(head, null, null, false);
                tvName.setText("");
            }

            //群主和管理员要显示出来，普通成员不显示
            if (item.getGroupMemberDb() != null) {
                if (item.getGroupMemberDb() == null || item.getGroupMemberDb().getType() != 0) {
                    tvAdmin.setVisibility(View.VISIBLE);
                } else {
                    tvAdmin.setVisibility(View.GONE);
                }
            } else {
                tvAdmin.setVisibility(View.GONE);
            }

        } else {
            // Only a cell with no member but a drawable becomes the invite button. Head and name
            // use INVISIBLE rather than GONE so the cell keeps its size in the grid.
            if (item.getGroupMemberDb() == null && item.getImage() != 0) {
                head.setVisibility(View.INVISIBLE);
                tvName.setVisibility(View.INVISIBLE);
                ivAppend.setVisibility(View.VISIBLE);
                // Gives the icon-only button a spoken label for accessibility.
                ivAppend.setContentDescription("邀请成员");
                tvAdmin.setVisibility(View.GONE);
                ImageLoader.loadImage(mContext, ivAppend, item.getImage());
            } else {
                head.setVisibility(View.VISIBLE);
                tvName.setVisibility(View.VISIBLE);
                ivAppend.setVisibility(View.INVISIBLE);
                if (item.getGroupMemberDb() != null) {
                    AvatarLoader.loadAvatar(head, item.getGroupMemberDb().getAvatar(), item.getGroupMemberDb().getMid(), false);
                    tvName.setText(item.getGroupMemberDb().getAlias());
                } else {
                    AvatarLoader.loadAvatar(head, null, null, false);
                    tvName.setText("");
                }
                if (item.getGroupMemberDb() != null) {
                    if (item.getGroupMemberDb() == null || item.getGroupMemberDb().getType() != 0) {
                        tvAdmin.setVisibility(View.VISIBLE);
                    } else {
                        tvAdmin.setVisibility(View.GONE);
                    }
                } else {
                    tvAdmin.setVisibility(View.GONE);
                }
            }
        }
        // The badge text comes from the cached role entry, keyed by group id and then by member
        // id. With no member record or no cache entry, the text is empty and memberType stays
        // null.
        if (null != tvAdmin) {
            GroupRoleCache.RoleEntry groupDb = item.getGroupMemberDb() == null ? null : GroupRoleCache.getCacheEntry(item.getGroupMemberDb().getGid());
            Integer memberType = null;
            if (groupDb != null) {
                memberType = groupDb.getRole(item.getGroupMemberDb().getMid());
            }
            String roleDisplayShow = groupDb == null ? "" :
                    RoleText.getRoleNameForOwner(memberType,
                            groupDb.adminFlag, groupDb.adminDisplay,
                            groupDb.isMember(item.getGroupMemberDb().getMid()));
            RoleBadgeStyle.styleRoleBadge(tvAdmin, roleDisplayShow, memberType);
        }
    }
}
