/*
 * Lists feedback detail strings, one per row, with a divider under every row except the last.
 */
package com.jalrino.talk.ui.team.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;

import java.util.List;

public class FeedBackDetailsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public FeedBackDetailsAdapter(List<String> data) {
        super(R.layout.item_feed_back_details, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        holder.setText(R.id.txt_feed_back_details, item);
        // Example: with 3 items the divider shows at positions 0 and 1 and is hidden at 2.
        holder.setVisible(R.id.view_line, holder.getAdapterPosition() != getData().size() - 1);
    }
}
