/*
 * Shows each string in its list as the text of the txt_name view in one cell; GameListAdapter
 * creates one of these for the nested grid in each of its rows.
 */
package com.jalrino.talk.ui.main.dapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;

import java.util.List;

public class GameListContentAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public GameListContentAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.txt_name,item);
    }
}
