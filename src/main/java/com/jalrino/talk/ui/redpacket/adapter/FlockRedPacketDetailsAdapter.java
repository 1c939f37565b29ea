/*
 * Binds each received share of a group red packet to a list row, showing avatar, name, time and
 * amount, plus a best-luck badge on one chosen row. Which row gets the badge, and whether it is
 * shown at all, are fixed at construction.
 */
package com.jalrino.talk.ui.redpacket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.common.utils.ImageLoader;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.redpacket.bean.RedPacketResultBean;

import java.text.DecimalFormat;
import java.util.List;

public class FlockRedPacketDetailsAdapter extends BaseQuickAdapter<RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean, BaseViewHolder> {
    Context context;
    /**
     * Compared by reference in convert, so it must be the very object that sits in the data list,
     * not an equal copy.
     */
    RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean mMaxCxuserredpackagelistBean;
    boolean mShowMax = false;

    public FlockRedPacketDetailsAdapter(Context context, List<RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean> data,
                                        RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean maxCxuserredpackagelistBean, boolean showMax) {
        super(R.layout.redpacket_details_item, data);
        this.context = context;
        this.mMaxCxuserredpackagelistBean = maxCxuserredpackagelistBean;
        this.mShowMax = showMax;
    }

    @Override
    protected void convert(BaseViewHolder helper, RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean item) {
        if (item == null) {
            return;
        }
        if (item.getTicon() != null) {
            ImageLoader.loadImage(context, (ImageView) helper.getView(R.id.hiv_head), item.getTicon().toString());
        }
        if (!TextUtils.isEmpty(item.getTname())) {
            helper.setText(R.id.tv_fred_name, item.getTname().toString());
        }
        if (!TextUtils.isEmpty(item.getEndtime())) {
            helper.setText(R.id.tv_get_time, item.getEndtime());
        }
        // The double is turned into text and parsed as a float, then printed with exactly two
        // decimals, so 3.5 shows as 3.50 and 0 as 0.00.
        float money = Float.parseFloat(String.valueOf(item.getMoney()));
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        helper.setText(R.id.tv_red_money, decimalFormat.format(money));

        // Both conditions are needed, and the else branch hides the badge again on rows whose
        // views are reused.
        if (mMaxCxuserredpackagelistBean == item && mShowMax) {
            helper.setVisible(R.id.txt_best_luck, true);
        } else {
            helper.setVisible(R.id.txt_best_luck, false);
        }
    }

}
