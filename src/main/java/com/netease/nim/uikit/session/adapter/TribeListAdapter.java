/*
 * Binds tribe rows for lists and search results. A row shows the avatar, the name with an official
 * badge, the category and member count, the level, a heat and highlight line, the intro, and a
 * join button driven by the apply status. Each bind first records the tribe's id and official data
 * in a cache keyed by tid. The public fromSearch flag switches the intro between a two-line
 * clipped text and an expandable text. The join button opens verification only when applying is
 * allowed, and tapping the row opens the tribe home.
 */
package com.netease.nim.uikit.session.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.jalrino.talk.bean.TribeListBean;
import com.jalrino.talk.ui.cxim.TribeHomeActivity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.TribeLevelViews;
import com.jalrino.talk.ui.group.status.TribeApplyStatusHelper;
import com.jalrino.talk.ui.region.RegionFormatter;
import com.jalrino.talk.ui.tribe.OfficialBadgeHelper;
import com.jalrino.talk.ui.tribe.OfficialTribeCache;
import com.jalrino.talk.widget.RoundedSquareImageView;
import com.netease.nim.uikit.session.activity.TribeVerifyActivity;

import im.mina.chat.R;

import java.util.List;

public class TribeListAdapter extends BaseQuickAdapter<TribeListBean.ResultDataBean.ListBean, BaseViewHolder> {

    /**
     * Used to resolve colors and cast to Activity when the join button starts verification, so it
     * must be an Activity context.
     */
    private Context mContext;

    public boolean fromSearch;

    public TribeListAdapter(int layoutResId, List<TribeListBean.ResultDataBean.ListBean> data, Context context) {
        super(layoutResId, data);
        mContext = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final TribeListBean.ResultDataBean.ListBean item) {
        RoundedSquareImageView headIv = helper.getView(R.id.tribe_head);
        TextView areaTv = helper.getView(R.id.tribe_area);
        TextView nameTv = helper.getView(R.id.tribe_name);
        TextView numTv = helper.getView(R.id.tribe_group_num);

        //智能展开
        ExpandableTextView tvContent = helper.getView(R.id.etv_tribe_introduce);
        TextView textView = helper.getView(R.id.tv_tribe_introduce);
        TextView statusTv = helper.getView(R.id.tribe_status);
        TextView highlightTv = helper.getView(R.id.tribe_highlight_count);

        AvatarLoader.loadTribeAvatar(headIv, item.getTid(), item.getIcon());
        areaTv.setVisibility(View.GONE);
        areaTv.setText(RegionFormatter.format("", item.getCity()));
        nameTv.setText(item.getName());
        // 把 id/official 信息写入缓存
        OfficialTribeCache.saveTribe(item.getTid(), item.getId(), item.getOfficial(), item.getOfficial_revision());
        OfficialBadgeHelper.setOfficialBadge(nameTv, item.getTid(), false);
        String mType = item.getCate_name();
        // An empty category name drops both the prefix and the separator, leaving only the
        // member-count text.
        numTv.setText((TextUtils.isEmpty(mType) ? "" : mType + " · ") + TribeLevelViews.describeMemberCount(item.getMembers()));
        TribeLevelViews.bindLevelDetailWithInfo(helper.itemView, item.getMembers(), item.getLevel(), item.getLevel_minimum_visible_members());
        Integer highlightNum = item.getHighlight_count();
        // Reset to hidden first because views are recycled. The line reappears only when a
        // highlight count exists.
        highlightTv.setVisibility(View.GONE);
        if (highlightNum != null) {
            highlightTv.setVisibility(View.VISIBLE);
            Integer memberNum = item.getMembers();
            if (memberNum != null && memberNum >= 0) {
                // Heat is the member count plus three per highlight, computed as a long so large
                // counts cannot overflow an int. For example, 120 members and 5 highlights give
                // 135, shown as 热度 135 · 精华 5.
                long heat = memberNum.longValue() + (long) highlightNum * 3L;
                highlightTv.setText("热度 " + heat + " · 精华 " + highlightNum);
            } else {
                // A null or negative member count shows only the highlight count, with no heat.
                highlightTv.setText("精华 " + highlightNum);
            }
        }

        if (!TextUtils.isEmpty(item.getIntro())) {
            // Search results cap the intro at two lines with an ellipsis. Other lists use the
            // expandable view.
            if (fromSearch) {
                textView.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);

                textView.setMaxLines(2);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setText(item.getIntro());
            } else {
                textView.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);

                tvContent.setContent(item.getIntro());
            }
        } else {
            // Both views are hidden and the expandable text is cleared, so a recycled row keeps no
            // previous intro.
            textView.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
            tvContent.setContent("");
        }

        int status = TribeApplyStatusHelper.parseStatus(item.getApply_status());
        boolean appliable = TribeApplyStatusHelper.canApply(status);
        statusTv.setEnabled(appliable);
        // Rows that cannot apply are labelled by status: 0 shows applied, 1 shows joined, and any
        // other value shows an unknown state.
        String labelText = appliable
                ? "加入"
                : (status == 0 ? "已申请" : (status == 1 ? "已加入" : "状态未知"));
        statusTv.setText(labelText);
        statusTv.setTextColor(ContextCompat.getColor(mContext, appliable ? com.netease.nim.uikit.R.color.im_primary : com.netease.nim.uikit.R.color.im_text_secondary));
        // Rows that can apply get the join background. All other rows get a transparent one.
        statusTv.setBackgroundResource(appliable ? R.drawable.im_tribe_list_join : android.R.color.transparent);
        // The listener is set on every bind but acts only when applying is allowed. It passes the
        // tribe id as a string, the tid, the row's position at click time, and 1002.
        statusTv.setOnClickListener(v -> {
            if (appliable) {
                TribeVerifyActivity.start((Activity) mContext, String.valueOf(item.getId()), item.getTid(), true, helper.getAbsoluteAdapterPosition(), 1002);
            }
        });

        helper.itemView.setOnClickListener(v -> TribeHomeActivity.startAction(mContext, item.getTid()));

    }

}
