/*
 * Binds each picked topic to a chip that shows "#" plus its name and carries a delete mark. The
 * delete handler finds the item's current data index at click time, removes it from the adapter's
 * list, refreshes all rows and then calls the optional OnDeleteListener so the host can react.
 */
package com.jalrino.talk.ui.square.dynamic.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.square.bean.SquareDynamicData;

import java.util.List;

/**
 * The topics picked for a new square post, shown as "#name" chips. Tapping a chip's delete mark
 * removes it from the bound list and tells the listener.
 */
public class AddTopicAdapter extends BaseQuickAdapter<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean, BaseViewHolder> {

    /**
     * Fired after the item is gone from the list, so the host sees the reduced data.
     */
    public interface OnDeleteListener {
        void onDeleted();
    }

    private OnDeleteListener onDeleteListener;

    public AddTopicAdapter(int layoutResId, List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> data) {
        super(layoutResId, data);
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, SquareDynamicData.ResultDataBean.PostsBean.TopicsBean item) {
        // Both views are null-checked, so a layout without a name or delete view still binds.
        TextView name = helper.getView(R.id.sq_topic_name);
        if (name != null) {
            name.setText("#" + item.getName());
        }
        View delete = helper.getView(R.id.sq_topic_delete);
        if (delete != null) {
            delete.setOnClickListener(v -> {
                // The position is computed at click time, not bind time, because earlier deletions
                // shift items. The header count is subtracted to turn the row position into a data
                // index.
                int position = helper.getAdapterPosition() - getHeaderLayoutCount();
                // The position is -1 (RecyclerView's NO_POSITION) while a row is being removed,
                // and a stale index can run past the list; either way the click is ignored.
                if (position < 0 || position >= getData().size()) {
                    return;
                }
                getData().remove(position);
                // A full refresh rebinds every row, so the remaining chips show the right items
                // after the removal.
                notifyDataSetChanged();
                if (onDeleteListener != null) {
                    onDeleteListener.onDeleted();
                }
            });
        }
    }
}
