/*
 * Shows friend requests as a grouped list: each SingleNoticeResultEntity becomes one group, with a
 * header row for its header text and one child row per FriendRequestBean. setData replaces the
 * list and asks the grouped base adapter to refresh, and the base class then calls the count,
 * layout and bind methods here. Each child row shows an avatar, display name, remark and request
 * time. The request status decides whether the row shows an agree button or a status label. Row
 * taps, long presses and agree-button taps all go to one OnItemClickListener as a group index and
 * a child index.
 */
package com.netease.nim.uikit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.selbelia.mpImSdk.Bean.FriendRequestBean;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.model.SingleNoticeResultEntity;

import java.util.List;

public class SingleNoticeAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Read from the UI kit's context resources when the class is first loaded, so that context
     * must already be set up by then.
     */
    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources()
            .getDimension(R.dimen.avatar_max_size);
    protected List<SingleNoticeResultEntity> mSingleNoticeResultEntities;
    private SingleNoticeAdapter.OnItemClickListener mOnItemClickListener;
    Context context;

    public SingleNoticeAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, so the adapter can be attached before setData is
        // first called.
        return mSingleNoticeResultEntities == null ? 0 : mSingleNoticeResultEntities.size();
    }

    @Override
    public int getChildrenCount(int i) {
        List<FriendRequestBean> children = mSingleNoticeResultEntities.get(i).getChildren();
        return children == null ? 0 : children.size();
    }

    @Override
    public boolean hasHeader(int i) {
        return true;
    }

    @Override
    public boolean hasFooter(int i) {
        return false;
    }

    @Override
    public int getHeaderLayout(int i) {
        return R.layout.nim_add_friend_abc_item;
    }

    @Override
    public int getFooterLayout(int i) {
        return 0;
    }

    @Override
    public int getChildLayout(int i) {
        return R.layout.message_system_notification_view_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.tv_nickname, mSingleNoticeResultEntities.get(groupPosition).getHeader());
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        FriendRequestBean entity = mSingleNoticeResultEntities.get(groupPosition).getChildren().get(childPosition);
        RelativeLayout mRelativeLayout = holder.get(R.id.mRelativeLayout);
        HeadImageView from_account_head_image = holder.get(R.id.from_account_head_image);
        TextView from_account_text = holder.get(R.id.from_account_text);
        TextView content_text = holder.get(R.id.content_text);
        TextView notification_time = holder.get(R.id.notification_time);
        holder.get(R.id.operator_layout);
        TextView agree = holder.get(R.id.agree);
        TextView operator_result = holder.get(R.id.operator_result);

        mRelativeLayout.setBackgroundResource(R.drawable.list_item_bg_selecter);//设置准备的item点击背景
        AvatarLoader.loadAvatar(from_account_head_image,entity.getAvatar(), entity.getFriend_uid()
                , false);
        from_account_text.setText(entity.getDisplay_name());
        content_text.setText(entity.getRemark());
        notification_time.setText(TimeUtil.getTimeShowString(entity.getRequest_time(), false));

        int status = entity.getStatus(); //申请状态 0 未处理；1 等待验证；2 验证通过；3 验证过期
        // Only status 0 shows the agree button; statuses 1, 2 and 3 hide it and show
        // operator_result instead. For example, status 2 hides agree and sets the label to 已添加.
        if (status==0) {
            agree.setVisibility(View.VISIBLE);
            operator_result.setVisibility(View.GONE);
        } else if (status ==1){
            agree.setVisibility(View.GONE);
            operator_result.setVisibility(View.VISIBLE);
            operator_result.setText("等待中");
        } else if (status == 2) {
            agree.setVisibility(View.GONE);
            operator_result.setVisibility(View.VISIBLE);
            operator_result.setText("已添加");
        }else if (status == 3) {
            agree.setVisibility(View.GONE);
            operator_result.setVisibility(View.VISIBLE);
            operator_result.setText("已过期");
        }
        // Each listener captures the group and child index from this bind and reports those
        // indices. setData's refresh rebinds the rows, so the indices follow the new list. Clicks
        // that arrive before setOnItemClickListener is called are dropped by the null checks.
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onViewClick(groupPosition, childPosition);
                }
            }
        });
        mRelativeLayout.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(groupPosition, childPosition);
            }
        });
        mRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onLongClick(groupPosition, childPosition);
                }
                // Returning true consumes the long press, so the row's ordinary click listener
                // does not fire as well.
                return true;
            }
        });
    }

    /**
     * Stores the caller's list itself rather than a copy, then refreshes every group.
     */
    public void setData(List<SingleNoticeResultEntity> mSingleNoticeResultEntities) {
        this.mSingleNoticeResultEntities = mSingleNoticeResultEntities;
        notifyDataChanged();
    }

    /**
     * Item点击接口
     */
    public interface OnItemClickListener {
        /**
         * position is the group index and positionChild is the index inside that group.
         * onItemClick comes from a row tap, onViewClick from the agree button and onLongClick from
         * a long press.
         */
        void onItemClick(int position, int positionChild);

        void onViewClick(int position, int positionChild);

        void onLongClick(int position, int positionChild);
    }

    // 点击事件
    public void setOnItemClickListener(SingleNoticeAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
