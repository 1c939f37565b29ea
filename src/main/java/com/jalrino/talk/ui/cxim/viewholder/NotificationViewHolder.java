/*
 * Abstract base for notification-style rows that answers the context-menu queries with fixed
 * values. Every message and tag passes the filter, and no title or confirmation prompt is given
 * for any tag. Subclasses such as NotifyAssistantViewHolder keep these answers and add their own
 * onBind.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;

public abstract class NotificationViewHolder extends MessageContentViewHolder {


    public NotificationViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public boolean contextMenuItemFilter(QueryMessageBean uiMessage, String tag) {
        return true;
    }

    @Override
    public String contextMenuTitle(Context context, String tag) {
        return null;
    }

    @Override
    public String contextConfirmPrompt(Context context, String tag) {
        return null;
    }
}
