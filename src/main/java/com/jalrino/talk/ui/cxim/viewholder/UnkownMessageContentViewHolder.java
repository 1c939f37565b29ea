/*
 * Shows one fixed "unsupported" text from string resources for any message bound to it, whatever
 * its content.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.widget.chat.annotation.ChatItemRegister;

@ChatItemRegister
public class UnkownMessageContentViewHolder extends NormalMessageContentViewHolder {
    @BindView(R.id.contentTextView)
    TextView contentTextView;

    public UnkownMessageContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(QueryMessageBean message) {
        // The message argument is not read, so every item bound here shows the same string. The
        // text is looked up through the fragment's context on each bind.
        contentTextView.setText(fragment.getContext().getResources().getString(R.string.unsupport_desc_new));
    }


}
