/*
 * Action for the chat panel that, on click, opens the favorites screen from a conversation. It
 * passes a from-chat flag, the chat target and the conversation type.
 */
package com.netease.nim.uikit.session.action;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.personal.activity.FavoritesNewActivity;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.session.actions.BaseAction;

public class FavoritesAction extends BaseAction {

    private Fragment mFragment;

    public FavoritesAction(Fragment mFragment) {
        super(R.drawable.icon_favorites_new,im.mina.chat.R.string.favorites);
        this.mFragment = mFragment;
    }

    @Override
    public void onClick() {
        // mFragment must be a ConversationFragment attached to an activity. The activity and both
        // extras come from it, and any other fragment type throws ClassCastException at the casts.
        Intent intent = new Intent(mFragment.getActivity(), FavoritesNewActivity.class);
        intent.putExtra("formChat",true);
        intent.putExtra("account", ((ConversationFragment)mFragment).target);
        intent.putExtra("sessionTypeValue", ((ConversationFragment)mFragment).ConvType);
        mFragment.getActivity().startActivity(intent);
    }


}
