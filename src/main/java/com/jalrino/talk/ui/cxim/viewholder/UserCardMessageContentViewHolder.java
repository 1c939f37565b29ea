/*
 * Displays a contact card message. onBind parses the content JSON for "displayName", "name" and
 * "portrait" and fills the name, id and avatar views. Both click methods are tied to the same
 * contentLayout, and the generated binding calls them in declaration order on each tap.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.widget.chat.annotation.ChatItemRegister;

import org.json.JSONException;
import org.json.JSONObject;

@ChatItemRegister
public class UserCardMessageContentViewHolder extends NormalMessageContentViewHolder {

    @BindView(R.id.userCardPortraitImageView)
    ImageView portraitImageView;

    @BindView(R.id.userCardNameTextView)
    TextView nameTextView;

    @BindView(R.id.userIdTextView)
    TextView userIdTextView;

    public UserCardMessageContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    /**
     * Runs first on every tap of contentLayout, before click().
     */
    @OnClick(R.id.contentLayout)
    void onUserCardClick() {
    }

    @OnClick(R.id.contentLayout)
    void click() {
        // Runs second on the same tap, after onUserCardClick.
        BaseUtil.isFastClick();
    }

    @Override
    protected void onBind(QueryMessageBean message) {
        try {
            // Absent keys give empty strings, so a card without "displayName" shows an empty name
            // line. The "name" value fills the id line and is also passed to the avatar loader
            // alongside the portrait.
            JSONObject jsonObject = new JSONObject(message.getContent());
            String displayName = jsonObject.optString("displayName");
            String name = jsonObject.optString("name");
            String portrait = jsonObject.optString("portrait");

            nameTextView.setText(displayName);
            userIdTextView.setText(name);
            AvatarLoader.loadAvatarWithFallback(portraitImageView, portrait, name, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
