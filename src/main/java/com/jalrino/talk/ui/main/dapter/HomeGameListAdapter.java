/*
 * Binds each game entry to a row by loading the entry's image URL into the icon view through
 * ImageLoader and putting the entry's name into the name view.
 */
package com.jalrino.talk.ui.main.dapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.common.util.ImageLoader;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.member.bean.GameBean;

import java.util.List;

public class HomeGameListAdapter extends BaseQuickAdapter<GameBean.ResultData.DataItem, BaseViewHolder> {
    public HomeGameListAdapter(int layoutResId, @Nullable List<GameBean.ResultData.DataItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GameBean.ResultData.DataItem item) {
        // mContext is the context field inherited from BaseQuickAdapter; the cast expects img_icon
        // to be an ImageView and throws ClassCastException otherwise.
        ImageLoader.displayImage(mContext, (ImageView) helper.getView(R.id.img_icon),item.getImg_url());
        helper.setText(R.id.txt_name,item.getName());
    }
}
