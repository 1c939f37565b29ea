/*
 * Binds the tribe category grid. Each cell shows the category name and either the official badge
 * or the category's own icon.
 */
package com.netease.nim.uikit.session.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.bean.TribeTypeBean;
import com.jalrino.talk.ui.tribe.TribeIconLoader;

import im.mina.chat.R;

import java.util.List;

/**
 * 圈子分类网格。
 */
public class TribeCateGridAdapter extends BaseQuickAdapter<TribeTypeBean.ResultDataBean.ListBean, BaseViewHolder> {

    public TribeCateGridAdapter(List<TribeTypeBean.ResultDataBean.ListBean> data, Context context) {
        super(R.layout.item_tribe_cate_grid, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TribeTypeBean.ResultDataBean.ListBean item) {
        ImageView icon = helper.getView(R.id.iv_grid_cate_icon);
        TextView name = helper.getView(R.id.tv_grid_cate_name);
        // id 为 -2 的分类显示官方标识，其余加载分类图标
        if (item.getId() == -2) {
            TribeIconLoader.showOfficialBadge(icon);
        } else {
            // Every category other than the official one goes through this branch, so each bind
            // sets the icon view one way or the other. The loader receives the name as well as the
            // icon URL.
            TribeIconLoader.loadTribeIcon(icon, item.getName(), item.getIcon());
        }
        name.setText(item.getName());
    }

}
