/*
 * Shows a system notification. The two-argument onBind runs the parent binding, then fills the
 * text from SystemMessageHelper using the message content and the bean's display name, and hides
 * the timestamp.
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
import com.jalrino.talk.utils.SystemMessageHelper;

public class SimpleNotificationViewHolder extends NotificationViewHolder {

    @BindView(R.id.tv_messagetime)
    TextView tv_messagetime;
    @BindView(R.id.notificationTextView)
    TextView notificationTextView;

    public SimpleNotificationViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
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
        String content;
        // Any exception from formatting is replaced with fixed placeholder text, so a bad message
        // still fills the row instead of keeping text from a previous bind.
        try {
            content = SystemMessageHelper.getInstance(fragment.getContext()).formatSystemMessage(bean.getContent(), bean.getDisplay_name());
        } catch (Exception e) {
            e.printStackTrace();

            content = "message is invalid";
        }
        notificationTextView.setText(content);
        // The time label is always hidden for this row type.
        tv_messagetime.setVisibility(View.GONE);
    }


}
