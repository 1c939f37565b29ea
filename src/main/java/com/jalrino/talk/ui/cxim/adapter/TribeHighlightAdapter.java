/*
 * Binds the managed list of highlighted messages. HighlightBinder renders each row's content, and
 * tapping the image forwards to the row's own click. When canManage is true, each row shows edit
 * and remove controls that pass the row's bean to the listeners the caller registered. Listeners
 * are read at click time, so they can be set before or after binding.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.bean.TribeHighlightMsgBean;
import com.jalrino.talk.ui.chat.HighlightBinder;

public class TribeHighlightAdapter extends BaseQuickAdapter<TribeHighlightMsgBean.ListBean, BaseViewHolder> {

    private ItemActionListener onCancelClickListener;
    private ItemActionListener editListener;
    private boolean canManage;

    {
        // The initializer runs before the constructor body, which then overwrites the flag with
        // the argument.
        canManage = false;
    }

    public TribeHighlightAdapter(boolean canManage) {
        super(R.layout.item_tribe_highlight_msg);
        this.canManage = canManage;
    }

    /**
     * Refreshes every row so the manage controls appear or disappear at once.
     */
    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
        notifyDataSetChanged();
    }

    public interface ItemActionListener {
        void onAction(TribeHighlightMsgBean.ListBean bean);
    }

    public void setOnCancelClickListener(ItemActionListener listener) {
        this.onCancelClickListener = listener;
    }

    public void setOnEditClickListener(ItemActionListener listener) {
        this.editListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, TribeHighlightMsgBean.ListBean item) {
        TextView contentTextView = helper.getView(R.id.contentTextView);
        TextView senderTextView = helper.getView(R.id.senderTextView);
        TextView timeTextView = helper.getView(R.id.timeTextView);
        View cancelTextView = helper.getView(R.id.cancelTextView);

        HighlightBinder.bindHighlight(helper.itemView, item);
        helper.getView(R.id.highlightImageView)
                .setOnClickListener(view -> helper.itemView.performClick());
        senderTextView.setText(item.getSender_name());
        timeTextView.setText(item.getCreatetime());
        cancelTextView.setVisibility(canManage ? View.VISIBLE : View.GONE);
        TooltipCompat.setTooltipText(cancelTextView, "下架精华");

        View editHighlightTextView = helper.getView(R.id.editHighlightTextView);
        editHighlightTextView.setVisibility((canManage) ? View.VISIBLE : View.GONE);
        TooltipCompat.setTooltipText(editHighlightTextView, "编辑精华");
        // Both listeners are checked at click time, so an unset listener makes its control do
        // nothing.
        editHighlightTextView.setOnClickListener(view -> {
            if(editListener!=null) {
                editListener.onAction(item);
            }
        });

        cancelTextView.setOnClickListener(view -> {
            if (onCancelClickListener != null) {
                onCancelClickListener.onAction(item);
            }
        });

    }
}
