package com.jalrino.talk.ui.cxim.registry;

import androidx.annotation.LayoutRes;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.message.MessageViewHolderManager;
import com.jalrino.talk.ui.cxim.viewholder.MessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.RecalledMessageViewHolder;

/**
 * Row holder lookup used by ConversationMessageAdapter. The message types and their holders and
 * send/receive layouts come from MessageViewHolderManager; the adapter's own type for recalled
 * messages (32766) maps to RecalledMessageViewHolder.
 */
public class ViewHolderRegistry {
    /** View type ConversationMessageAdapter gives a recalled message instead of its content type. */
    public static final int RECALLED_TYPE = 32766;

    private static final ViewHolderRegistry instance = new ViewHolderRegistry();

    private final MessageViewHolderManager manager = MessageViewHolderManager.getInstance();

    private ViewHolderRegistry() {
    }

    public static ViewHolderRegistry getInstance() {
        return instance;
    }

    public Class<? extends MessageContentViewHolder> getHolderClass(int type) {
        if (type == RECALLED_TYPE) {
            return RecalledMessageViewHolder.class;
        }
        return manager.getViewHolderClass(type);
    }

    @LayoutRes
    public int getSendLayout(int type) {
        if (type == RECALLED_TYPE) {
            return R.layout.chat_item_recalled;
        }
        return manager.getSendLayout(type);
    }

    @LayoutRes
    public int getReceiveLayout(int type) {
        if (type == RECALLED_TYPE) {
            return R.layout.chat_item_recalled;
        }
        return manager.getReceiveLayout(type);
    }
}
