/*
 * Lists tribe categories with exactly the one whose id equals the type field marked as selected.
 * notifyClickItem moves the selection to the tapped row's id and redraws the list. convert then
 * tints that row's icon and shows its status view.
 */
package com.jalrino.talk.ui.team.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.bean.TribeTypeBean;
import com.jalrino.talk.ui.tribe.TribeIconLoader;

import java.util.List;

public class TribeTypeChangeAdapter extends BaseQuickAdapter<TribeTypeBean.ResultDataBean.ListBean, BaseViewHolder> {

    /**
     * Holds a category id, not a row position; it starts from the constructor argument.
     */
    private int type;
    private Context mContext;

    public TribeTypeChangeAdapter(int layoutResId, List<TribeTypeBean.ResultDataBean.ListBean> data, Context context, int type) {
        super(layoutResId, data);
        this.mContext = context;
        this.type = type;
    }


    public void notifyClickItem(int position) {
        // position must be a valid index into getData(); the id stored there becomes the
        // selection.
        type = getData().get(position).getId();
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, TribeTypeBean.ResultDataBean.ListBean item) {
        TextView name = holder.getView(R.id.name);
        ImageView status = holder.getView(R.id.status);

        ImageView ivIcon = holder.getView(R.id.category_icon);
        // The tint flag uses the same id comparison as the status view below, so the icon and the
        // status always agree.
        TribeIconLoader.loadTribeIconTinted(ivIcon, item.getName(), item.getIcon(), (type == item.getId()));

        name.setText(item.getName());
        if (type == item.getId()) {
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }

    }


}
