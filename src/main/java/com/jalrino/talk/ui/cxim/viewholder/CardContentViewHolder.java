/*
 * Binds a contact card message. It reads avatar, displayName and id from the JSON content and
 * shows the local friend alias when one exists, otherwise the display name. Text and arrow are
 * colored by message direction, and a tap opens the profile for the card's id.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.widget.menu.annotation.RegisterViewHolder;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片消息
 */
@RegisterViewHolder
public class CardContentViewHolder extends NormalMessageContentViewHolder {


    /**
     * Read once, when the class is initialized, from the NimUIKit context's dimension resources.
     */
    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);

    @BindView(R.id.head)
    HeadImageView head;
    @BindView(R.id.nc_name)
    TextView nc_name;

    @BindView(R.id.aa_msg_bg)
    RelativeLayout aa_msg_bg;

    public CardContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);

    }


    @Override
    protected void onBind(QueryMessageBean item) {

        try {
            JSONObject json = new JSONObject(item.getContent());
            String userAvatar = json.optString("avatar");
            String userName = json.optString("displayName");
            String userId = json.optString("id");
            AvatarLoader.loadAvatarWithFallback(head, userAvatar, userId, false);

            // A non-empty alias from the local friend record takes priority over the name carried
            // in the card.
            FriendBean friendBean = ChatManager.Instance().getLocalFriendInfo(userId);
            if (friendBean != null) {
                //获取备注
                String alias = friendBean.getAlias();
                if (!TextUtils.isEmpty(friendBean.getAlias())) {
                    nc_name.setText(alias);
                } else {
                    nc_name.setText(userName);
                }
            } else {
                nc_name.setText(userName);
            }
            // One color is shared by the name, type label, description and arrow: the primary text
            // color for incoming (direction 0) and the outgoing color otherwise.
            int textColorRes = item.getDirection() == 0 ? R.color.im_text_primary : R.color.im_on_message_outgoing;
            nc_name.setTextColor(itemView.getResources().getColor(textColorRes));
            // These views are looked up by id, and null checks skip any that the inflated layout
            // lacks.
            TextView cardType = itemView.findViewById(R.id.im_card_type_label);
            if (cardType != null) {
                cardType.setTextColor(itemView.getResources().getColor(textColorRes));
            }
            TextView cardContent = itemView.findViewById(R.id.im_account_card_desc);
            if (cardContent != null) {
                cardContent.setTextColor(itemView.getResources().getColor(textColorRes));
            }
            ImageView cardArrow = itemView.findViewById(R.id.im_account_card_arrow);
            if (cardArrow != null) {
                ImageViewCompat.setImageTintList(cardArrow, ColorStateList.valueOf(itemView.getResources().getColor(textColorRes)));
            }
            if (item.getDirection() == 0) {
                aa_msg_bg.setBackgroundResource(R.drawable.im_account_message_card_receive);
            } else {
                aa_msg_bg.setBackgroundResource(R.drawable.im_account_message_card_send);
            }

        } catch (JSONException e) {
            // When the content is not valid JSON, a fixed placeholder text and the default avatar
            // are shown.
            nc_name.setText("名片无法显示");
            AvatarLoader.loadAvatarWithFallback(head, null, null, false);
        }
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
        try {
            JSONObject json = new JSONObject(message.getContent());
            // optString yields an empty string when id is absent, and it is passed on unchanged.
            String memberId = json.optString("id");
            UserDataActivity.startAction(fragment.getActivity(), memberId, "名片");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
