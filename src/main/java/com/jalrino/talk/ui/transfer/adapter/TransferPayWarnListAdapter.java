/*
 * Binds each item of the given list to a row built from the layout passed to the constructor.
 * BaseQuickAdapter calls convert for each bound row, and convert puts the item's name into the
 * TextView with id content.
 */
package com.jalrino.talk.ui.transfer.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.transfer.entity.TransferPayWarnListEntity;

import java.util.List;

public class TransferPayWarnListAdapter extends BaseQuickAdapter<TransferPayWarnListEntity.ResultDataBean, BaseViewHolder> {
    public TransferPayWarnListAdapter(int layoutResId, List<TransferPayWarnListEntity.ResultDataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TransferPayWarnListEntity.ResultDataBean item) {
        TextView content = helper.getView(R.id.content);
        content.setText(item.getName());
    }
}
