/*
 * Binds compact category chips for the tribe list and highlights the chip whose id equals
 * selectedCid. Selection is tracked by category id rather than by position, so after a rebind it
 * stays on the same category even if the list order changes. setSelectedCid rebinds every chip to
 * apply a new choice.
 */
package com.netease.nim.uikit.session.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.bean.TribeTypeBean;
import com.jalrino.talk.ui.tribe.TribeIconLoader;

import im.mina.chat.R;

import java.util.List;

/**
 * 圈子列表的分类 chip（紧凑单行版）。
 */
public class TribeCateChipAdapter extends BaseQuickAdapter<TribeTypeBean.ResultDataBean.ListBean, BaseViewHolder> {

    private Context mContext;
    /** 当前选中分类 id，默认 {@code -1} = 未选。 */
    private int selectedCid = -1;

    public TribeCateChipAdapter(List<TribeTypeBean.ResultDataBean.ListBean> data, Context context) {
        super(R.layout.item_tribe_cate_chip, data);
        mContext = context;
    }

    public void setSelectedCid(int cid) {
        selectedCid = cid;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, TribeTypeBean.ResultDataBean.ListBean item) {
        TextView name = helper.getView(R.id.tv_cate_name);
        View dot = helper.getView(R.id.v_cate_dot);
        View root = helper.itemView;

        name.setText(item.getName());

        // id 为 -2 的分类显示官方标识
        ImageView official = helper.getView(R.id.iv_cate_brand);
        boolean isOfficial = item.getId() == -2;
        // Visibility is set in both cases because holders are reused. A chip rebound from an
        // official category to an ordinary one must hide the badge again.
        official.setVisibility(isOfficial ? View.VISIBLE : View.GONE);
        if (isOfficial) {
            TribeIconLoader.showOfficialBadge(official);
        }

        boolean selected = item.getId() == selectedCid;
        // 选中态切换整个 root 背景
        root.setBackgroundResource(selected
                ? R.drawable.im_tribe_list_cate_compact_active
                : R.drawable.im_tribe_list_cate_compact_idle);
        // 选中态用 im_on_primary，未选用 im_text_secondary。
        int textColor = selected
                ? ContextCompat.getColor(mContext, com.netease.nim.uikit.R.color.im_on_primary)
                : ContextCompat.getColor(mContext, com.netease.nim.uikit.R.color.im_text_secondary);
        name.setTextColor(textColor);
        // The dot is hidden on every bind, whatever the selection state.
        dot.setVisibility(View.GONE);

        // On a ViewGroup, setSelected also passes the selected state down to its child views, so
        // the name and badge share the root's state.
        root.setSelected(selected);
    }
}
