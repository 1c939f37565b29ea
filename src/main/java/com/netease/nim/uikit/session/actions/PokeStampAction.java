/*
 * Opens the poke-stamp dialog for the current conversation after two checks. The first is a
 * one-minute cooldown per target, read from AppPrefs. The second applies in group conversations
 * (convtype 1), where members of type 0 are refused. The dialog is kept in a field so that results
 * with request code 13 can be forwarded to it.
 */
package com.netease.nim.uikit.session.actions;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.widget.PokeStampDialog;
import com.netease.nim.uikit.R;

public class PokeStampAction extends BaseAction {

    private Fragment mFragment;
    /**
     * The most recently shown dialog. It stays null until the first successful onClick, which is
     * why onActivityResult checks it.
     */
    private PokeStampDialog mPokeStampNewDialog;
    private static final long serialVersionUID = -3475377071470747489L;

    public PokeStampAction(Fragment fragment) {
        super(R.drawable.icon_chat_poke_stamp_new, R.string.input_panel_poke_stamp);
        mFragment = fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results with request code 13, the code the dialog was created with, are
        // forwarded.
        if (resultCode == Activity.RESULT_OK && requestCode == 13) {
            if (mPokeStampNewDialog != null) {
                mPokeStampNewDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick() {
        // The host must be a ConversationActivity and the fragment a ConversationFragment; both
        // casts below depend on this.
        long pokeStamp =
                AppPrefs.getPokeStampTime(((ConversationActivity) mFragment.getActivity()).target);

        // 1000 * 60 * 1 = 60,000 ms. For example, a stored time 45,000 ms ago is refused, while
        // one 61,000 ms ago is allowed.
        if (System.currentTimeMillis() - pokeStamp < (1000 * 60 * 1)) {
            ToastUtils.showShort("1分钟内只能戳一次");
            return;
        }
        if (((ConversationActivity) mFragment.getActivity()).convtype
                == 1) {
            // Looks up the current user's membership in the target group; type 0 is refused.
            if (ChatManager.Instance().getGroupMemberInfo(((ConversationActivity) mFragment.getActivity()).target, ChatManager.Instance().getUserId()).getType() ==
                    0) {
                ToastUtils.showShort("只有群主和管理可以使用此功能");
                return;
            }
        }
        ((ConversationFragment) mFragment).onInputPanelCollapsed();
        mPokeStampNewDialog = new PokeStampDialog(mFragment.getActivity(),
                ((ConversationActivity) mFragment.getActivity()).target,
                ((ConversationActivity) mFragment.getActivity()).convtype, makeRequestCode(13));
        mPokeStampNewDialog.show();
    }
}
