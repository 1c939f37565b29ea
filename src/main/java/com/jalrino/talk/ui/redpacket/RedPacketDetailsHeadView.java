/*
 * Builds the header of a red packet details screen. It inflates redpacket_head and fills the
 * avatar, name and blessing. It then picks the money text from which of sentPacket and
 * receivedPacket were passed in. The constructors only store data before initViews runs once, and
 * there is no setter, so new data needs a new view. When both packets are non-null no branch
 * matches, and only the avatar, name and blessing are filled.
 */
package com.jalrino.talk.ui.redpacket;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.image.ImageLoader;
import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.redpacket.bean.RedPacketMessageBean;
import com.jalrino.talk.ui.redpacket.bean.RedPacketResultBean;
import com.jalrino.talk.utils.BaseUtil;

import java.text.DecimalFormat;

public class RedPacketDetailsHeadView extends LinearLayout{

    private TextView nameView;
    private TextView blessingsView;
    private TextView moneyView;
    private TextView alreadyGetView;
    private ImageView headshot;

    private String peerAccount;
    private String peerName;
    /**
     * Which of these two is null selects the branch in initViews.
     */
    private RedPacketMessageBean.ResultDataBean sentPacket;
    private RedPacketResultBean.ResultDataBean receivedPacket;

    /**
     * totalMoney is parsed and reformatted when neither packet is given, but shown as given in the
     * claimed summary; receivedMoney is only shown as given.
     */
    private String blessings, totalMoney, receivedMoney;

    private TextView mredMoneyView;
    
    private RelativeLayout redMoneyLayout;
    private TextView moneyHintView;
    
    //是否显示钱包余额
    private boolean hintVisible = false;

    /**
     * The four data constructors differ only in whether receivedMoney and hintVisible are
     * supplied; omitted ones stay null and false.
     */
    public RedPacketDetailsHeadView(Context context, String peerAccount, String peerName, RedPacketMessageBean.ResultDataBean sentPacket, RedPacketResultBean.ResultDataBean receivedPacket, String blessings, String totalMoney, String receivedMoney) {
        super(context);
        this.peerAccount = peerAccount;
        this.peerName = peerName;
        this.totalMoney = totalMoney;
        this.blessings = blessings;
        this.sentPacket = sentPacket;
        this.receivedPacket = receivedPacket;
        this.receivedMoney = receivedMoney;

        initViews();
    }
    
    public RedPacketDetailsHeadView(Context context, String peerAccount, String peerName, RedPacketMessageBean.ResultDataBean sentPacket, RedPacketResultBean.ResultDataBean receivedPacket, String blessings, String totalMoney) {
        super(context);
        this.peerAccount = peerAccount;
        this.peerName = peerName;
        this.totalMoney = totalMoney;
        this.blessings = blessings;
        this.sentPacket = sentPacket;
        this.receivedPacket = receivedPacket;
        
        initViews();
    }
    
    public RedPacketDetailsHeadView(Context context, String peerAccount, String peerName, RedPacketMessageBean.ResultDataBean sentPacket, RedPacketResultBean.ResultDataBean receivedPacket, String blessings, String totalMoney, String receivedMoney, boolean visible) {
        super(context);
        this.peerAccount = peerAccount;
        this.peerName = peerName;
        this.totalMoney = totalMoney;
        this.blessings = blessings;
        this.sentPacket = sentPacket;
        this.receivedPacket = receivedPacket;
        this.receivedMoney = receivedMoney;
        this.hintVisible = visible;
        
        initViews();
    }

    public RedPacketDetailsHeadView(Context context, String peerAccount, String peerName, RedPacketMessageBean.ResultDataBean sentPacket, RedPacketResultBean.ResultDataBean receivedPacket, String blessings, String totalMoney, boolean visible) {
        super(context);
        this.peerAccount = peerAccount;
        this.peerName = peerName;
        this.totalMoney = totalMoney;
        this.blessings = blessings;
        this.sentPacket = sentPacket;
        this.receivedPacket = receivedPacket;
        this.hintVisible = visible;
        
        initViews();
    }

    /**
     * The XML constructors store no data, so initViews takes the branch with both packets null and
     * an empty totalMoney.
     */
    public RedPacketDetailsHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public RedPacketDetailsHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        // Inflated with no parent and attached by addView at the end, so every lookup and text
        // change happens on the detached tree first.
        View headView = LinearLayout.inflate(getContext(), R.layout.redpacket_head, null);
        headshot = headView.findViewById(R.id.iv_headshot);
        nameView = headView.findViewById(R.id.tv_red_name);
        blessingsView = headView.findViewById(R.id.tv_red_blessings);
        moneyView = headView.findViewById(R.id.tv_red_money);
        alreadyGetView = headView.findViewById(R.id.tv_already_get);

        mredMoneyView = headView.findViewById(R.id.tv_mred_money);

        redMoneyLayout = headView.findViewById(R.id.rl_red_money);
        moneyHintView = headView.findViewById(R.id.txt_sxy_money_hint);

        // The friend record is used only for its avatar; with no record the loader gets null.
        FriendBean friendBean = ChatManager.Instance().getLocalFriendInfo(peerAccount);

        // Only headshot is null-checked here; the other views are used directly.
        if (headshot  != null) {
            ImageLoader.loadAvatar(AppApplication.getInstance(), headshot, friendBean != null ? friendBean.getAvatar() : null);
        }
        nameView.setText(peerName);
        blessingsView.setText(blessings);

        // Neither packet is present: the pending-claim line is shown with the amount if totalMoney
        // is set, otherwise the not-claimed line.
        if(sentPacket == null && receivedPacket == null){
            if (!TextUtils.isEmpty(totalMoney)) {
                float f = Float.parseFloat(totalMoney);
                mredMoneyView.setVisibility(View.VISIBLE);
                // DecimalFormat "0.00" always gives two decimals: "8" shows as 8.00 and "0.5" as
                // 0.50.
                mredMoneyView.setText("红包金额" + new DecimalFormat("0.00").format(f) + "元，等待对方领取");
            } else {
                mredMoneyView.setVisibility(View.VISIBLE);
                mredMoneyView.setText("红包未领取");
            }
        }else if (sentPacket !=null && receivedPacket == null){
            // getMoney is turned to text and back to float, so any numeric type it returns gets
            // the same two-decimal format.
            String temp = sentPacket.getMoney() + "";
            float f = Float.parseFloat(temp);
            //发送状态
            if(TextUtils.equals(peerAccount, AppPrefs.getAccount())){
                mredMoneyView.setVisibility(View.VISIBLE);
                mredMoneyView.setText("一个红包共" + new DecimalFormat("0.00").format(f) + "元");
            } else {
                redMoneyLayout.setVisibility(View.VISIBLE);
                mredMoneyView.setVisibility(View.VISIBLE);
                mredMoneyView.setText("已存入钱包余额");
                moneyView.setText(new DecimalFormat("0.00").format(f));
                moneyHintView.setVisibility(hintVisible ? VISIBLE : GONE);
            }
        }else if(sentPacket == null && receivedPacket != null ){
            // Claimed summary: receivenum 2, totalnum 5, receivedMoney "3" and totalMoney "10"
            // give 2/5 packets and 3/10 yuan. Empty money strings show as 0.
            alreadyGetView.setVisibility(View.VISIBLE);
            alreadyGetView.setText("已领取" + receivedPacket.getReceivenum() +
                    "/" + receivedPacket.getTotalnum() + "个红包，共" + (!TextUtils.isEmpty(receivedMoney) ? receivedMoney : "0") + "/" +
                    (!TextUtils.isEmpty(totalMoney) ? totalMoney : "0") + "元");
            //说明红包被领取了
            if(!BaseUtil.isEmpty(receivedPacket.getCxuserredpackagelist())){
                for(RedPacketResultBean.ResultDataBean.CxuserredpackagelistBean bean : receivedPacket.getCxuserredpackagelist()){
                    if(TextUtils.equals(AppPrefs.getAccount(), bean.getTaccid())){
                        redMoneyLayout.setVisibility(View.VISIBLE);
                        String temp = bean.getMoney() + "";
                        float f = Float.parseFloat(temp);
                        moneyView.setText(new DecimalFormat("0.00").format(f));
                        moneyHintView.setVisibility(hintVisible ? VISIBLE : GONE);

                    }
                }

            }else{
                // An empty claim list hides the money block.
                redMoneyLayout.setVisibility(View.GONE);
            }

        }


        // Attaching happens last, after every branch has set its texts and visibility. The header
        // spans the list's width, so its centred texts are not cut to the widest line.
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
