/*
 * Read-only variant of the highlight row used on a tribe home. HighlightBinder fills the content,
 * an image tap forwards to the row click and the sender name is set; there are no manage controls.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.bean.TribeHighlightMsgBean;
import com.jalrino.talk.ui.chat.HighlightBinder;

public class TribeHomeHighlightAdapter extends BaseQuickAdapter<TribeHighlightMsgBean.ListBean, BaseViewHolder> {

    public TribeHomeHighlightAdapter() {
        super(R.layout.item_tribe_home_highlight);
    }

    @Override
    protected void convert(BaseViewHolder helper, TribeHighlightMsgBean.ListBean item) {
        TextView contentTextView = helper.getView(R.id.contentTextView);
        TextView senderTextView = helper.getView(R.id.senderTextView);

        HighlightBinder.bindHighlight(helper.itemView, item);
        // Makes an image tap behave like a tap on the row.
        helper.getView(R.id.highlightImageView)
                .setOnClickListener(view -> helper.itemView.performClick());
        senderTextView.setText(item.getSender_name());
    }
}
