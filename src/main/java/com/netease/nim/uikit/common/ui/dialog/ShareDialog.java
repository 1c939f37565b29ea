/*
 * Bottom dialog that lists the given strings in one horizontal row and reports which index was
 * tapped. The adapter is built in the constructor. The RecyclerView is looked up in onCreate, only
 * after setContentView, and then receives that adapter and a horizontal layout manager. Item taps
 * travel from the list adapter to the dialog's own OnItemClickListener, which callers set with
 * setOnItemClickListener.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import im.mina.chat.R;

import java.util.List;

public class ShareDialog extends Dialog {

    private RecyclerView mRecyclerView;
    private Context mContext;  //创建弹窗的上下文
    private List<String> mDatas; //数据列表
    private ShareDialog.OnItemClickListener mOnItemClickListener;
    private ShareAdapter mShareAdapter;

    /**
     * Lets the caller choose the theme; the two-argument constructor uses the BottomDialog style
     * instead.
     */
    public ShareDialog(Context context, int theme, List<String> datas) {
        super(context, theme);
        this.mContext = context;
        this.mDatas = datas;
        initAdapter();
    }

    public ShareDialog(Context context, List<String> datas) {
        super(context, R.style.BottomDialog);
        this.mContext = context;
        this.mDatas = datas;
        initAdapter();
    }

    private void initAdapter() {
        mShareAdapter = new ShareAdapter(R.layout.share_item, mDatas);
        // Passes the adapter position through unchanged, and expects setOnItemClickListener to
        // have been called before the first tap.
        mShareAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    private void initView() {
        // Must run after setContentView; before that, findViewById cannot find the rl_share view.
        mRecyclerView = (RecyclerView) findViewById(R.id.rl_share);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false));
        mRecyclerView.setAdapter(mShareAdapter);
        mShareAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.share_dialog);
        initView();
        Window window = this.getWindow();
        // Pins the dialog window to the bottom of the screen and uses the BottomDialog_Animation
        // style for showing and hiding it.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(ShareDialog.OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With a space of 8, the first item gets 8 on all four sides. Every later item gets 8
            // on the left, right and bottom, and a top of 0.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;


            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildPosition(view) == 0)
                outRect.top = space;
        }
    }


    private class ShareAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

        public ShareAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv_name,item);

            int position = helper.getPosition();
            // Only the item at position 0 gets new ConstraintLayout params, pinned to share_root's
            // left and top with no left margin. Other items keep the params from the inflated
            // share_item layout.
            if (position == 0) {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
                params.leftToLeft = R.id.share_root;
                params.topToTop = R.id.share_root;
                params.leftMargin = 0;
                helper.itemView.setLayoutParams(params);
            }
        }
    }
}
