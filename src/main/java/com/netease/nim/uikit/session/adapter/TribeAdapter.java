/*
 * Lists tribe types in a RecyclerView with single selection. Each row shows the type name and a
 * tinted icon. The row at mPosition is marked selected with a check view and a spoken description.
 * A click stores the clicked row as the new selection, reports its index to the optional listener,
 * and rebinds every row so the old selection is cleared.
 */
package com.netease.nim.uikit.session.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.talk.bean.TribeTypeBean;
import com.jalrino.talk.ui.tribe.TribeIconLoader;

import im.mina.chat.R;

import java.util.List;

public class TribeAdapter extends RecyclerView.Adapter<TribeAdapter.ViewHolder> {

    private Context mContext;
    private List<TribeTypeBean.ResultDataBean.ListBean> mListBeans;

    /**
     * Index of the selected row. The value -1 means nothing is selected, so no row is marked until
     * the first click.
     */
    private int mPosition = -1;

    private OnItemClickListener mOnItemClickListener;

    private int selectPosition = 0;

    public TribeAdapter(Context context, List<TribeTypeBean.ResultDataBean.ListBean> listBeans) {
        mContext = context;
        mListBeans = listBeans;
    }

    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor directly, so that list must not be null.
        return mListBeans.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.tv_content.setText(mListBeans.get(position).getName());
        boolean selected = position == mPosition;
        TribeIconLoader.loadTribeIconTinted(
                holder.iv_type,
                mListBeans.get(position).getName(),
                mListBeans.get(position).getIcon(),
                selected
        );
        holder.rl_tribe_root.setSelected(selected);
        holder.selection.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // Builds the spoken label from the name plus a state suffix. For example, a type named 游戏
        // reads as 游戏，已选择 when selected and 游戏，未选择 otherwise.
        holder.rl_tribe_root.setContentDescription(
                mListBeans.get(position).getName() + (selected ? "，已选择" : "，未选择")
        );
        // 位置为 NO_POSITION 时丢弃本次点击
        holder.rl_tribe_root.setOnClickListener(v -> {
            // Reads the position at click time instead of capturing the bound position, which can
            // be stale once items move after binding.
            int absolutePosition = holder.getAbsoluteAdapterPosition();
            if (absolutePosition == RecyclerView.NO_POSITION) {
                return;
            }
            mPosition = absolutePosition;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(absolutePosition);
            }
            // A full rebind is needed because the previously selected row must also lose its
            // selected state.
            notifyDataSetChanged();
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tribe_item, parent, false);
        return new ViewHolder(view);
    }

    public interface OnItemClickListener {
        public void onItemClick(int pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_tribe_root;
        public ImageView iv_type;
        public ImageView selection;
        public TextView tv_content;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_tribe_root = itemView.findViewById(R.id.rl_tribe_root);
            iv_type = itemView.findViewById(R.id.iv_type);
            selection = itemView.findViewById(R.id.im_tribe_v3_selected);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }


}
