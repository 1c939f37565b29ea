package com.netease.nim.uikit.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.management.ManagementMessageSender;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;

import java.util.ArrayList;

/**
 * Sends a friend's contact card into the current conversation: the friend is picked in the
 * single-choice contact picker, and the card goes out as custom message type 16 with the
 * friend's id, avatar and name (alias first), like a forwarded card.
 */
public class CardAction extends BaseAction {

    private static final int REQUEST_PICK_CARD = 16;

    private final transient Fragment mFragment;

    public CardAction(Fragment fragment) {
        super(R.drawable.ic_im_user_profile_legacy, R.string.uikit_input_panel_card);
        mFragment = fragment;
    }

    @Override
    public void onClick() {
        Activity activity = mFragment.getActivity();
        if (activity == null) {
            return;
        }
        ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
        option.title = "选择好友";
        option.multi = false;
        option.headCanClick = false;
        option.allowSelectEmpty = false;
        ContactSelectNewActivity.startActivityForResult(activity, option, makeRequestCode(REQUEST_PICK_CARD));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_CARD || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> selected = data.getStringArrayListExtra(ContactSelectNewActivity.RESULT_DATA);
        if (selected == null || selected.isEmpty() || !(mFragment instanceof ConversationFragment)
                || mFragment.getActivity() == null) {
            return;
        }
        String id = selected.get(0);
        FriendBean friend = ChatManager.Instance().getLocalFriendInfo(id);
        String name = id;
        String avatar = "";
        if (friend != null) {
            name = !TextUtils.isEmpty(friend.getAlias()) ? friend.getAlias()
                    : !TextUtils.isEmpty(friend.getDisplay_name()) ? friend.getDisplay_name() : id;
            avatar = friend.getAvatar() == null ? "" : friend.getAvatar();
        }
        JsonObject card = new JsonObject();
        card.addProperty("id", id);
        card.addProperty("avatar", avatar);
        card.addProperty("displayName", name);
        ConversationFragment fragment = (ConversationFragment) mFragment;
        ManagementMessageSender.getInstance().sendCustomMessage(fragment.getActivity(), fragment.ConvType,
                fragment.target, card, 16, "[名片]", new ArrayList<>(), false);
    }
}
