/*
 * Displays a chat message whose content is a JSON description of a change red packet, and opens
 * that packet when it is tapped. onBind parses the content into a RedPackageInfoBean. It chooses
 * the hint text from the chat type and the status code, and picks the icon and background from
 * status "10133" and the message direction. onItemClick parses the holder's message again, refuses
 * with a toast any message sent 24 or more hours ago, and otherwise hands the message to
 * SxyRedPacketSkipManager. SxyRedPacketMessageViewHolder_ViewBinding fills the view fields.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.OnReceiveMessageListener;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.redpacket.bean.RedPackageInfoBean;
import com.jalrino.talk.ui.redpacket.manage.SxyRedPacketSkipManager;
import com.netease.nim.uikit.UserCache;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零钱红包
 */
public class SxyRedPacketMessageViewHolder extends NormalMessageContentViewHolder implements OnReceiveMessageListener {
    @BindView(R.id.img_icon)
    ImageView imgIcon;

    @BindView(im.mina.chat.R.id.txt_title)
    TextView txt_title;  //标题

    @BindView(R.id.txt_content)
    TextView txtContent; //内容

    @BindView(R.id.txt_hint)
    TextView txtHint;

    /**
     * Its background image comes from getBackgroundImage, based on status and direction.
     */
    @BindView(R.id.rel_background)
    RelativeLayout relBackground;
    private String TAG = "xjxjxj";

    public SxyRedPacketMessageViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }


    /**
     * 获取状态文案
     */
    private String getStatusTxt(String status) {
        // Starts empty, so an unknown code, a null message or a type other than 0 or 1 returns "".
        String strResult = "";
        // Branches on the type of the holder's message field, not on a bean passed in. Type 0 is
        // single chat and type 1 is group chat, as onBind's comments put it. A null status would
        // make the string switch throw, but callers here pass optString results that default to
        // "".
        if (message != null && message.getType() == 0) {
            switch (status) {
                case "10133":
                    // Example: in a single chat with status "10133", the sender gets the view text
                    // and the receiver gets the claim text, decided by comparing the sender with
                    // UserCache.getAccount().
                    if (message != null && TextUtils.equals(message.getFrom(), UserCache.getAccount())) {
                        strResult = "查看零钱红包";
                    } else {
                        strResult = "领取零钱红包";
                    }
                    break;
                case "10112"://已领取
                    strResult = "零钱红包已领取";
                    break;
                case "10114"://已过期
                    strResult = "零钱红包已过期";
                    break;
                case "10111"://领取人错误
                    strResult = "零钱红包领取人错误";
                    break;
                case "10138"://获取失败
                    strResult = "零钱红包获取失败";
                    break;
            }
        } else {
            if (message != null && message.getType() == 1) {
                switch (status) {
                    case "10123":
                        strResult = "领取零钱红包";
                        break;
                    case "10010"://领完
                        strResult = "手慢了，零钱红包已派完";
                        break;
                    case "10118"://已领取
                        strResult = "您已领取过";
                        break;
                    case "10119"://已过期
                        strResult = "群零钱红包过期";
                        break;
                    case "10113":
                        strResult = "加款失败";
                        break;
                    case "10138"://获取信息失败
                        strResult = "零钱红包信息获取失败";
                        break;
                    case "10117"://领取完毕
                        strResult = "零钱红包已领完";
                        break;
                }
            }
        }
        return strResult;
    }


    /**
     * 红包图标
     */
    private int getIconCode(RedPackageInfoBean redPackageInfoBean) {
        // Any status other than "10133", including "", gets the opened icon.
        int icon_code = R.mipmap.icon_redpacket_opened;
        if (TextUtils.equals(redPackageInfoBean.getStatus(), "10133")) {
            icon_code = R.mipmap.icon_redpacket_unopened;
        }
        return icon_code;
    }

    /**
     * 红包背景
     */
    private int getBackgroundImage(RedPackageInfoBean redPackageInfoBean, QueryMessageBean bean) {
        int background_code = R.mipmap.bg_redpacket_right_opened_new;
        // Direction 0 selects the left-side images; any other value selects the right-side ones.
        boolean bl = (bean.getDirection() == 0) ? true : false;
        // Status "10133" picks the unopened variant, and each of the four branches assigns
        // background_code. Example: direction 1 with status "10112" gives
        // bg_redpacket_right_opened_new.
        if (TextUtils.equals(redPackageInfoBean.getStatus(), "10133")) {
            if (bl) {
                background_code = R.mipmap.bg_redpacket_left_unopened_new;
            } else {
                background_code = R.mipmap.bg_redpacket_right_unopened_new;
            }
        } else {
            if (bl) {
                background_code = R.mipmap.bg_redpacket_left_opened_new;
            } else {
                background_code = R.mipmap.bg_redpacket_right_opened_new;
            }
        }
        return background_code;
    }


    @Override
    protected void onBind(QueryMessageBean bean) {
        try {
            RedPackageInfoBean redPackageInfoBean = new RedPackageInfoBean();
            JSONObject jObject = null;
            // Content that is not JSON shows a failure hint with empty content and title. Missing keys
            // read as empty strings, so an empty status gives an empty hint for types 0 and 1.
            jObject = new JSONObject(bean.getContent());
            String logMessage = "onBind: 红包消息: from:" + bean.getFrom() + ",to:" + bean.getConvId() + ", Mid:" + bean.getMid() + ",MsgId:" + bean.getMsgId() + ",seq:" + bean.getSeq();
            redPackageInfoBean = new RedPackageInfoBean();
            redPackageInfoBean.setContent(jObject.optString("content", ""));
            redPackageInfoBean.setStatus(jObject.optString("status", ""));
            redPackageInfoBean.setRedPackageInfo(jObject.optString("redpackageinfo", ""));
            redPackageInfoBean.setTitle(jObject.optString("title", ""));
            redPackageInfoBean.setSpecified(jObject.optString("specified", ""));

            //如果是单聊 并且状态不是过期就显示状态
            if ((bean.getType() == 0 && !TextUtils.equals(redPackageInfoBean.getStatus(), "10144")&& !TextUtils.equals(redPackageInfoBean.getStatus(), "10114")&& !TextUtils.equals(redPackageInfoBean.getStatus(), "10119"))) {
                txtHint.setText(getStatusTxt(redPackageInfoBean.getStatus()));
            }
            //群聊专属红包 并且状态也不是过期就显示状态
            else if ((bean.getType() == 1 && !TextUtils.equals(redPackageInfoBean.getStatus(), "10144")&& !TextUtils.equals(redPackageInfoBean.getStatus().toString(), "10114")&& !TextUtils.equals(redPackageInfoBean.getStatus(), "10119"))) {
                //群专属红包且自己是发送者时显示查看
                if (!TextUtils.isEmpty(redPackageInfoBean.getSpecified()) && TextUtils.equals(bean.getFrom(), UserCache.getAccount())) {
                    txtHint.setText("查看零钱红包");
                } else {
                    txtHint.setText(getStatusTxt(redPackageInfoBean.getStatus()));
                }
            }
            //过期状态显示已过期
            else if (TextUtils.equals(redPackageInfoBean.getStatus(), "10144") ||TextUtils.equals(redPackageInfoBean.getStatus(), "10114")||TextUtils.equals(redPackageInfoBean.getStatus(), "10119")) {
                txtHint.setText("零钱红包已过期");
            }
            // Content, title, background and icon are set for every parsed message, whichever hint
            // branch ran.
            txtContent.setText(redPackageInfoBean.getContent());
            txt_title.setText(redPackageInfoBean.getTitle());
            relBackground.setBackgroundResource(getBackgroundImage(redPackageInfoBean, bean));
            imgIcon.setImageResource(getIconCode(redPackageInfoBean));
        } catch (JSONException e) {
            // Background and icon are not reset here, so they keep what the view showed before.
            txtContent.setText("");
            txt_title.setText("");
            txtHint.setText("零钱红包获取失败");
        }
    }

    @Override
    protected void onItemClick() {
        try {
            RedPackageInfoBean redPackageInfoBean = new RedPackageInfoBean();
            // Parsing comes before super.onItemClick, so content that is not JSON skips both the
            // parent's handling and the navigation, and only prints a stack trace.
            JSONObject jObject = new JSONObject(message.getContent());
            String contentLog = "onBind: 消息content:" + jObject.toString();
            redPackageInfoBean = new RedPackageInfoBean();
            redPackageInfoBean.setContent(jObject.optString("content", ""));
            redPackageInfoBean.setStatus(jObject.optString("status", ""));
            redPackageInfoBean.setRedPackageInfo(jObject.optString("redpackageinfo", ""));
            redPackageInfoBean.setTitle(jObject.optString("title", ""));
            redPackageInfoBean.setSpecified(jObject.optString("specified", ""));
            super.onItemClick();
            String statusLog = "onItemClick: 点击的红包状态:" + redPackageInfoBean.getStatus();
            if (message == null) {
                return;
            }
            // Treats getSendTime() as milliseconds, like currentTimeMillis, and truncates to whole
            // hours. A message sent 23 h 59 min ago gives 23 and opens; one sent 24 h 5 min ago
            // gives 24 and only shows the toast.
            long differenceTime = (System.currentTimeMillis() - message.getSendTime()) / 1000 / 60 / 60;
            if (differenceTime >= 24) {
                ToastUtils.show("零钱红包已超过24小时，无法查看！");
                return;
            }
            // The activity comes from the owning fragment; the last two arguments are passed as
            // null.
            SxyRedPacketSkipManager.skipToRedPacket(fragment.getActivity(), message, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void OnReceiveMessage(List<QueryMessageBean> messages, String extra) {
        try {
            for (QueryMessageBean messageBean : messages) {
                String receiveLog = "监听器: 收到消息:" + ((new JSONObject(message.getContent()).toString()));
            }
        } catch (JSONException e) {
            // Unparseable content leaves as an unchecked RuntimeException, instead of being
            // swallowed as in onItemClick.
            throw new RuntimeException(e);
        }
    }
}
