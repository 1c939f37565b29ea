/*
 * Binds rows of a tribe heat ranking with a displayed rank, icon, name, a secondary "category ·
 * members" line, a level chip, a heat score and a combined accessibility description. Ranks start
 * at a configurable base, 4 by default, and header rows are subtracted from the position. Each
 * bind also records the tribe's official status in OfficialStatusStore before the official label
 * is bound at the end.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.bean.TribeHeatRankingBean;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.TribeLevelViews;
import com.jalrino.talk.ui.tribe.OfficialBadgeHelper;
import com.jalrino.talk.ui.tribe.OfficialTribeCache;
import com.jalrino.talk.widget.RoundedSquareImageView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class TribeHeatRankingAdapter extends BaseQuickAdapter<TribeHeatRankingBean.ResultDataBean.ListBean, BaseViewHolder> {

    /**
     * Rank of the first data row. For example, with base 4 and one header, adapter position 1
     * gives 4 and position 3 gives 6.
     */
    private int baseRank = 4;
    private Context mContext;

    public TribeHeatRankingAdapter(List<TribeHeatRankingBean.ResultDataBean.ListBean> data, Context context) {
        super(R.layout.item_tribe_heat_ranking, data);
        this.mContext = context;
    }

    /**
     * Doesn't refresh; rows already bound keep their old numbers until they are rebound.
     */
    public void setBaseRank(int baseRank) {
        this.baseRank = baseRank;
    }

    @Override
    protected void convert(BaseViewHolder helper, TribeHeatRankingBean.ResultDataBean.ListBean bean) {
        final int rank = RankUtil.computeRank(baseRank, helper.getAdapterPosition(), getHeaderLayoutCount());
        final TextView rankTextView = helper.getView(R.id.tv_rank);
        rankTextView.setText(String.valueOf(rank));

        final RoundedSquareImageView avatarImageView = helper.getView(R.id.iv_icon);
        AvatarLoader.loadTribeAvatar(avatarImageView, bean.getTid(), bean.getIcon());

        helper.setText(R.id.tv_name, bean.getName());
        // Runs on every bind, before bindOfficialLabelWithItem at the end of this method.
        OfficialTribeCache.saveTribe(bean.getTid(), bean.getId(), bean.getOfficial(), bean.getOfficial_revision());
        final String categoryName = bean.getCate_name();
        final String membersText = TribeLevelViews.describeMemberCount(bean.getMembers());
        // An empty category leaves only the member text; otherwise the line reads "category ·
        // members".
        final String secondaryText = TextUtils.isEmpty(categoryName) ? membersText : categoryName + " · " + membersText;
        helper.setText(R.id.tv_members, secondaryText);
        TribeLevelViews.bindLevelChipWithInfo(
                helper.itemView,
                bean.getMembers(),
                bean.getLevel(),
                bean.getLevel_minimum_visible_members());

        final String heatScoreText;
        final Integer heatScore = bean.getHeat_score();
        // A null score shows "未知". Otherwise digits are grouped with the China locale, so 12345
        // becomes "12,345".
        if (heatScore != null) {
            heatScoreText = NumberFormat.getIntegerInstance(Locale.CHINA).format(heatScore);
        } else {
            heatScoreText = "未知";
        }
        helper.setText(R.id.tv_heat_score, heatScoreText);
        // Reads rank, name, secondary line and heat together, for example "第 4 名，name，category ·
        // members，热度 12,345".
        helper.itemView.setContentDescription("第 " + rank + " 名，" + bean.getName()
                + "，" + secondaryText + "，热度 " + heatScoreText);

        OfficialBadgeHelper.applyBadgeWithDescription(helper.getView(R.id.tv_name), bean.getTid(), false,
                helper.itemView);
    }
}
