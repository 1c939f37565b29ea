/*
 * Sends a rock-paper-scissors message to the current conversation, with a random choice from 1 to
 * 3 stored as "value" in a JSON payload. The payload goes out through the shared management
 * message sender.
 */
package com.netease.nim.uikit.session.action;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.management.ManagementMessageSender;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.session.actions.BaseAction;

import java.util.ArrayList;
import java.util.Random;

public class GuessAction extends BaseAction {
    private Fragment mFragment;

    public GuessAction(Fragment fragment) {
        super(R.drawable.message_plus_guess_normal_new, R.string.input_panel_guess);
        this.mFragment = fragment;
    }

    @Override
    public void onClick() {
        sendNewIMMessage();
    }
    private void sendNewIMMessage(){
        Random random = new Random();
        // nextInt(3) gives 0..2, so adding 1 yields 1, 2 or 3.
        int value = random.nextInt(3) + 1;

        JsonObject json = new JsonObject();
        json.addProperty("value", value);

        // The fragment must be a ConversationFragment, because its ConvType and target select the
        // recipient. Any other fragment makes the cast throw.
        ManagementMessageSender.getInstance().sendCustomMessage(mFragment.getActivity(),((ConversationFragment) mFragment).ConvType, ((ConversationFragment) mFragment).target, json,
                14,"[猜拳]",new ArrayList<>(),false);
    }
}
