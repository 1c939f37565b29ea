/*
 * Shows a fixed list of feedback categories and routes a tap. initView sets up the toolbar and a
 * RecyclerView whose adapter shows ITEMS, and each tap goes to onItemChosen. onItemChosen maps the
 * row position either to the complaint screen or to the feedback form.
 */
package com.jalrino.talk.ui.team.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.personal.activity.FeedbackActivity;
import com.jalrino.talk.ui.team.adapter.FeedBackDetailsAdapter;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.Arrays;
import java.util.List;

/**
 * Entry of "意见反馈" on the Me tab. Each row opens the feedback form with its category (1 fault,
 * 2 suggestion, 3 experience), and the last row opens the complaint flow.
 */
public class FeedBackChooseActivity extends BaseActivity {

    /**
     * Row order matters: onItemChosen treats the last entry as the complaint row and takes the
     * category number from the index of the others, so inserting a row before 投诉 shifts those
     * numbers.
     */
    private static final List<String> ITEMS = Arrays.asList("功能异常", "功能建议", "体验问题", "投诉");

    private MyToolbar myToolbar;
    private RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.personal_feed_back_choose;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        myToolbar = findViewById(R.id.myToolbar);
        setToolBar(myToolbar, new ToolBarOptions());
        myToolbar.setNavigationIcon(R.drawable.ic_im_back);
        recyclerView = findViewById(R.id.personal_feedback_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        FeedBackDetailsAdapter adapter = new FeedBackDetailsAdapter(ITEMS);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onItemChosen(position);
            }
        });
    }

    /**
     * A negative position, such as -1 for no position, opens nothing.
     */
    private void onItemChosen(int position) {
        // Checked before the category branch, so the complaint row at index 3 never becomes
        // category "4".
        if (position == ITEMS.size() - 1) {
            ComplaintChooseActivity.startAction(this);
        } else if (position >= 0) {
            // The row position gives the category: 0 -> "1", 1 -> "2", 2 -> "3"; no subcategory yet.
            FeedbackActivity.startAction(this, null, String.valueOf(position + 1), "0");
        }
    }
}
