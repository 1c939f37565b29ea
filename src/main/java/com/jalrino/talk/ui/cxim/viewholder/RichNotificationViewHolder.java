/*
 * Shows a group event notification. The two-argument onBind runs the parent binding, then fills
 * the text from GroupEventFormatter, passing whether the fragment's conversation is a tribe group,
 * and hides the timestamp.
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
import com.jalrino.talk.utils.GroupEventFormatter;

public class RichNotificationViewHolder extends NotificationViewHolder {

    @BindView(R.id.tv_messagetime)
    TextView tv_messagetime;
    @BindView(R.id.notificationTextView)
    TextView notificationTextView;

    public RichNotificationViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(QueryMessageBean bean, int position) {
        // The parent binding runs first, so the text and time visibility set below are applied
        // after it.
        super.onBind(bean, position);
        onBind(bean);
    }

    protected void onBind(QueryMessageBean bean) {
        String notice;
        // Any exception during formatting is replaced with fixed placeholder text, so the row is
        // never left with text from a previous bind.
        try {
            notice = GroupEventFormatter.getInstance(fragment.getContext()).parseEventText(bean.getContent(), fragment.isTribeGroup());
        } catch (Exception e) {
            e.printStackTrace();

            notice = "message is invalid";
        }
        notificationTextView.setText(notice);
        // The time label is always hidden for this row type.
        tv_messagetime.setVisibility(View.GONE);
    }

}
