/*
 * Connects the three view fields of TextMessageContentViewHolder to their layout views after the
 * parent binding fills in the inherited ones. Each lookup is required, so a layout missing one of
 * the ids fails at construction. unbind clears the three fields before calling the parent and
 * throws if it is called a second time.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.markdown.AiMarkdownView;
import com.jalrino.talk.ui.design.ChatQuotePreviewView;

public class TextMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private TextMessageContentViewHolder viewHolder;

    @UiThread
    public TextMessageContentViewHolder_ViewBinding(TextMessageContentViewHolder viewHolder, View itemView) {
        super(viewHolder, itemView);
        this.viewHolder = viewHolder;
        viewHolder.contentTextView = Utils.findRequiredViewAsType(itemView, R.id.contentTextView, "field 'contentTextView'", AutoLinkTextView.class);
        viewHolder.markdownView = Utils.findRequiredViewAsType(itemView, R.id.chat_ai_markdown, "field 'markdownView'", AiMarkdownView.class);
        viewHolder.quoteTextView = Utils.findRequiredViewAsType(itemView, R.id.chat_message_quote, "field 'quoteTextView'", ChatQuotePreviewView.class);
    }

    @Override
    public void unbind() {
        TextMessageContentViewHolder viewHolder = this.viewHolder;
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared first, so any later unbind call hits the IllegalStateException
        // above.
        this.viewHolder = null;
        viewHolder.contentTextView = null;
        viewHolder.markdownView = null;
        viewHolder.quoteTextView = null;
        super.unbind();
    }
}
