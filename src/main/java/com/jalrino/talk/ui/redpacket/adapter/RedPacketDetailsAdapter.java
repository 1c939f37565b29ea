/*
 * Fills each row of a red packet's claim list from the local friend record of the claiming
 * account: avatar, alias or display name, and claim time, then the amount with two decimals.
 */
package com.jalrino.talk.ui.redpacket.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.redpacket.bean.RedPacketMessageBean;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

public class RedPacketDetailsAdapter extends BaseQuickAdapter<RedPacketMessageBean.ResultDataBean, BaseViewHolder> {
    Context context;
    public RedPacketDetailsAdapter(Context context, List<RedPacketMessageBean.ResultDataBean> data) {
        super(R.layout.redpacket_details_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RedPacketMessageBean.ResultDataBean item) {
        if(item == null){
            return;
        }
        String account = item.getTaccid();
        if (account != null) {
            // The local friend record is used without a null check, so the account must already be
            // known to the chat SDK's local data.
            FriendBean friendBean = ChatManager.Instance().getLocalFriendInfo(account);

            ImageView headImageView = helper.getView(R.id.hiv_head);
            Glide.with(context).load(friendBean.getAvatar())
                    .placeholder(R.drawable.toux2)
                    .into(headImageView);

            // A null or empty alias falls back to the friend's display name.
            if (friendBean.getAlias() != null && !Objects.equals(friendBean.getAlias(), "")) {
                helper.setText(R.id.tv_fred_name,  friendBean.getAlias());
            }else {
                helper.setText(R.id.tv_fred_name,  friendBean.getDisplay_name());
            }

            helper.setText(R.id.tv_get_time, item.getEndtime());
        }
        // Formatting matches the group details adapter, so 3.5 becomes 3.50, and it runs even when
        // the account is null.
        float money = Float.parseFloat(String.valueOf(item.getMoney()));
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        helper.setText(R.id.tv_red_money, decimalFormat.format(money));
    }
}
