/*
 * Shows group-join applications as a grouped list, where each group has a header with its title
 * and a list of ApplyGroupBean rows, and no group has a footer. Each row shows a title, a
 * subtitle, a status badge, a message and an avatar. An agree button appears only on pending rows
 * whose manage flag is 1. Callers pass data through setmGroups and register a NoticeClickListener
 * for row clicks, long presses and agree taps. While a request for an application runs, setBusy
 * marks its id so the list rebinds with that row's agree button disabled and labelled as
 * processing.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.selbelia.mpImSdk.Bean.ApplyGroupBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.bean.GroupNoticeResultEntity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.GroupAvatarLoader;
import com.netease.nim.uikit.cache.TeamDataCache;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupNoticeAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Every callback gets the group and child positions captured when the row was bound;
     * onViewClick is fired only by the agree button of a pending row.
     */
    public interface NoticeClickListener {
        void onItemClick(int groupPosition, int childPosition);

        void onLongClick(int groupPosition, int childPosition);

        void onViewClick(int groupPosition, int childPosition);
    }

    protected List<GroupNoticeResultEntity> mGroupNoticeResultEntities;
    private final Context context;
    private NoticeClickListener mOnItemClickListener;
    /**
     * Ids of applications with a request in flight, read on each bind to disable the agree button.
     * The set survives setmGroups and is emptied only by clearBusy.
     */
    private final Set<String> busy = new HashSet<>();

    public GroupNoticeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Keeps the caller's list reference and rebinds everything. A null list gives zero groups.
     */
    public void setmGroups(List<GroupNoticeResultEntity> groups) {
        mGroupNoticeResultEntities = groups;
        notifyDataChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroupNoticeResultEntities == null ? 0 : mGroupNoticeResultEntities.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs a non-null group list, which holds whenever getGroupCount reported this group.
        List<?> children = mGroupNoticeResultEntities.get(groupPosition).getChildren();
        return children == null ? 0 : children.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_group_notice_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_tribe_team_notice;
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.tv_nickname, mGroupNoticeResultEntities.get(groupPosition).getHeader());
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // Child lists are non-null here because getChildrenCount returned more than zero for this
        // group.
        ApplyGroupBean applyGroupBean = mGroupNoticeResultEntities.get(groupPosition).getChildren().get(childPosition);
        RelativeLayout mRelativeLayout = holder.get(R.id.mRelativeLayout);
        ImageView ivFromHeadImage = holder.get(R.id.from_account_head_image);
        TextView tvAgree = holder.get(R.id.agree);
        TextView tvReject = holder.get(R.id.reject);
        TextView tvState = holder.get(R.id.operator_result);
        TextView tvName = holder.get(R.id.from_account_name);
        TextView tvTeamName = holder.get(R.id.join_tribe_name);
        TextView tvContent = holder.get(R.id.content_text);
        // A manage flag of 1 selects the member-application layout: the applicant's name as title,
        // an applicant avatar, and a possible agree button.
        boolean isGroupMemberApply = applyGroupBean.getManage() == 1;
        boolean isTribeApp = TeamDataCache.getInstance().isTribe(applyGroupBean.getRemoteExt());
        // A row with status 0 but a manage flag other than 1 gets the pending badge and no agree
        // button.
        boolean isPending = isGroupMemberApply && applyGroupBean.getStatus() == 0;
        boolean processing = busy.contains(applyGroupBean.getId());
        String type = isTribeApp ? "部落" : "群聊";
        String name = TextUtils.isEmpty(applyGroupBean.getGroup_name()) ? type : applyGroupBean.getGroup_name();
        // Rows are recycled, so every listener and clickable flag is reset before being set again;
        // otherwise a tap could reach the callback with another row's positions.
        tvAgree.setOnClickListener(null);
        tvReject.setOnClickListener(null);
        tvState.setOnClickListener(null);
        tvReject.setClickable(false);
        tvState.setClickable(false);
        tvAgree.setVisibility(isPending ? View.VISIBLE : View.GONE);
        tvAgree.setEnabled(!processing);
        tvAgree.setText(processing ? "处理中" : "同意");
        tvAgree.setTextColor(ContextCompat.getColor(context,
                processing ? R.color.im_primary : R.color.im_on_primary));
        tvAgree.setContentDescription(
                "同意" + (TextUtils.isEmpty(applyGroupBean.getDisplay_name()) ? "申请用户"
                        : applyGroupBean.getDisplay_name()) + "加入" + name);
        tvReject.setVisibility(View.GONE);
        tvState.setVisibility(isPending ? View.GONE : View.VISIBLE);
        // The badge falls back to neutral styling on every bind, and only statuses 1 and 2 restyle
        // it, so a recycled row never keeps a green or red badge.
        tvState.setBackgroundResource(R.drawable.im_notice_state_neutral);
        tvState.setTextColor(ContextCompat.getColor(context, R.color.im_text_secondary));
        tvContent.setVisibility(View.VISIBLE);
        String title = isGroupMemberApply
                ? (TextUtils.isEmpty(applyGroupBean.getDisplay_name()) ? "申请用户"
                : applyGroupBean.getDisplay_name())
                : name;
        tvName.setText(title);
        tvTeamName.setText(isGroupMemberApply ? "申请加入" + type + " · " + name
                : type + "加入申请");
        String message = applyGroupBean.getExplain();
        // Status 0 shows the pending label, 1 agreed or joined, 2 rejected, 3 expired, and any
        // other value a generic handled label.
        if (applyGroupBean.getStatus() == 0) {
            tvState.setText("待审核");
            if (isPending) {
                tvAgree.setOnClickListener(v -> {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onViewClick(groupPosition, childPosition);
                    }
                });
            }
        } else if (applyGroupBean.getStatus() == 1) {
            tvState.setText(isGroupMemberApply ? "已同意" : "已加入");
            tvState.setBackgroundResource(R.drawable.im_notice_state_positive);
            tvState.setTextColor(ContextCompat.getColor(context, R.color.im_primary));
        } else if (applyGroupBean.getStatus() == 2) {
            tvState.setText("已拒绝");
            tvState.setBackgroundResource(R.drawable.im_notice_state_rejected);
            tvState.setTextColor(ContextCompat.getColor(context, R.color.im_error));
            // On a rejected row whose manage flag is not 1, the reject reason replaces the message
            // even when it is empty, which then leads to the no-reason placeholder.
            if (!isGroupMemberApply) {
                tvTeamName.setText(type + "加入申请被拒绝");
                message = applyGroupBean.getReject_reason();
            }
        } else if (applyGroupBean.getStatus() == 3) {
            tvState.setText("已过期");
            // An expired row swaps in the reject reason only when one is present, so an empty
            // reason keeps the original explanation.
            if (!isGroupMemberApply && !TextUtils.isEmpty(applyGroupBean.getReject_reason())) {
                message = applyGroupBean.getReject_reason();
            }
        } else {
            tvState.setText("已处理");
        }
        // The approver goes in front of the message. Approver "A" with explanation "hi" gives
        // "处理人：A" then a newline and "hi"; an empty explanation gives only the approver line.
        if (isGroupMemberApply && (applyGroupBean.getStatus() == 1 || applyGroupBean.getStatus() == 2)
                && !TextUtils.isEmpty(applyGroupBean.getApprover())) {
            message = "处理人：" + applyGroupBean.getApprover()
                    + (TextUtils.isEmpty(message) ? "" : "\n" + message);
        }
        // The no-reject-reason placeholder is used only for rejected rows whose manage flag is not
        // 1; every other empty message gets the no-explanation placeholder.
        String empty = isGroupMemberApply ? "未填写申请说明"
                : applyGroupBean.getStatus() == 2 ? "未填写拒绝原因" : "未填写申请说明";
        tvContent.setText(TextUtils.isEmpty(message) ? empty : message);
        // Member applications load the applicant avatar keyed by mid. Tribe groups load the
        // portrait through Glide with rounded corners, and other groups go through AvatarLoader
        // with the group flag.
        if (isGroupMemberApply) {
            AvatarLoader.loadAvatar(ivFromHeadImage, applyGroupBean.getAvatar(),
                    applyGroupBean.getMid(), false);
        } else if (isTribeApp) {
            GroupAvatarLoader.clearAvatarTag(ivFromHeadImage);
            // The 14dp corner radius is converted to pixels and kept at 1 or more: density 3.0
            // gives 42, and density 0.05 gives round(0.7) = 1.
            int radius = Math.max(1, Math.round(14.0f * context.getResources().getDisplayMetrics().density));
            // One drawable, keyed by group id, covers the loading placeholder, load errors and a
            // null portrait URL.
            int fallback = AvatarLoader.avatarResource(applyGroupBean.getGid(), true);
            Glide.with(ivFromHeadImage).load(applyGroupBean.getPortrait())
                    .transform(new CenterCrop(), new RoundedCorners(radius))
                    .placeholder(fallback).error(fallback).fallback(fallback).into(ivFromHeadImage);
        } else {
            AvatarLoader.loadAvatar(ivFromHeadImage, applyGroupBean.getPortrait(),
                    applyGroupBean.getGid(), true);
        }
        mRelativeLayout.setOnClickListener(v -> {
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(groupPosition, childPosition);
        });
        mRelativeLayout.setOnLongClickListener(v -> {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onLongClick(groupPosition, childPosition);
            // Returning true consumes the long press, so onItemClick is not fired as well.
            return true;
        });
    }

    /**
     * Does not refresh the list, so rows keep their processing look until the next rebind.
     */
    public void clearBusy() {
        busy.clear();
    }

    /**
     * Adding or removing one id rebinds the whole list, because a row's position is not tracked by
     * id.
     */
    public void setBusy(String id, boolean value) {
        if (value) {
            busy.add(id);
        } else {
            busy.remove(id);
        }
        notifyDataChanged();
    }

    public void setOnItemClickListener(NoticeClickListener listener) {
        mOnItemClickListener = listener;
    }
}
