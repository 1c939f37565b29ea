/*
 * Binds each entry of a group red-packet claim list into the redpacket_details_item row through
 * BaseQuickAdapter, which calls convert once for every row it shows. The constructor also takes
 * one designated entry and a flag. convert shows the txt_best_luck marker only on the row whose
 * item is that same object while the flag is true, so the designated entry has to be taken from
 * the list passed in.
 */
package com.jalrino.talk.ui.balancewallet.adapter;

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
    RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean mMaxCxuserredpackagelistBean;
    boolean mShowMax = false;
    Context context;

    public FlockRedPacketDetailsAdapter(Context context, List<RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean> cxuserredpackagelist, RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean maxCxuserredpackagelistBean, boolean showMax) {
        super(R.layout.redpacket_details_item, cxuserredpackagelist);
        this.context = context;
        this.mMaxCxuserredpackagelistBean = maxCxuserredpackagelistBean;
        this.mShowMax = showMax;
    }

    @Override
    protected void convert(BaseViewHolder helper, RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean item) {
        // A null entry leaves the row exactly as it was bound before.
        if (item==null) return;
        if (item.getTicon()!=null)
            ImageLoader.loadImage(context, (ImageView) helper.getView(R.id.hiv_head), item.getTicon().toString());
        if (!TextUtils.isEmpty(item.getTname()))
            helper.setText(R.id.tv_fred_name, item.getTname().toString());
        if (!TextUtils.isEmpty(item.getEndtime()))
            helper.setText(R.id.tv_get_time, item.getEndtime());
        // The amount goes through String.valueOf and Float.parseFloat, then DecimalFormat "0.00"
        // keeps exactly two decimals, e.g. 1.5 shows as "1.50".
        float f = Float.parseFloat(String.valueOf(item.getMoney()));
        DecimalFormat format = new DecimalFormat("0.00");
        helper.setText(R.id.tv_red_money, format.format(f));
        // This compares references, not equals, so a copy of the designated entry with the same
        // field values gets no marker.
        helper.setVisible(R.id.txt_best_luck, mMaxCxuserredpackagelistBean == item && mShowMax);
    }
}
