/*
 * Shows a recalled message as a text bubble whose wording comes from RecallMessageUtils, coloured
 * and shaped by direction. It also overrides the send-status step so a recalled row never shows
 * progress or error widgets.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.performance.PerformanceTracer;
import com.jalrino.talk.ui.performance.RecallMessageUtils;

public final class RecalledMessageViewHolder extends NormalMessageContentViewHolder {

    public RecalledMessageViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    protected void onBind(QueryMessageBean bean) {
        PerformanceTracer.traceMessage("recall.bind", bean);
        // Any non-zero direction counts as outgoing for both the background and the text colour.
        boolean outgoing = bean.getDirection() != 0;
        // The view is looked up on every bind instead of being bound once as a field.
        TextView view = itemView.findViewById(R.id.recalledTextView);
        view.setText(RecallMessageUtils.describeRecall(bean));
        view.setBackgroundResource(outgoing ? R.drawable.im_chat_bubble_outgoing : R.drawable.im_chat_bubble_incoming);
        view.setTextColor(ContextCompat.getColor(itemView.getContext(),
                outgoing ? R.color.im_on_message_outgoing : R.color.im_text_secondary));
        // The content frame is made transparent, so only the bubble drawable set above is visible.
        contentFrameLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Both status views are hidden no matter what send status the bean carries.
     */
    @Override
    protected void setSendStatus(QueryMessageBean bean) {
        itemView.findViewById(R.id.errorLinearLayout).setVisibility(View.GONE);
        itemView.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }
}
