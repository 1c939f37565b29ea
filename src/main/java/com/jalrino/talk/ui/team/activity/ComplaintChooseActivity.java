/*
 * Screen offering three complaint choices, where tapping any of the three rows opens the complaint
 * submission screen. getLayoutId supplies the layout, and initView sets up the toolbar through the
 * base class.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

public class ComplaintChooseActivity extends BaseActivity {
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.layout_0)
    RelativeLayout layout_0;
    @BindView(R.id.layout_1)
    RelativeLayout layout_1;
    @BindView(R.id.layout_2)
    RelativeLayout layout_2;

    /**
     * Starts this screen from the given activity without any extras.
     */
    public static void startAction(Activity mActivity) {
        mActivity.startActivity(new Intent(mActivity, ComplaintChooseActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_complaint_choose;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
    }

    @OnClick({R.id.layout_0, R.id.layout_1, R.id.layout_2})
    public void onClick(View view) {
        // All three cases fall through to the same call, so the chosen row is not passed on to
        // ComplaintSubmitActivity.
        switch (view.getId()) {
            case R.id.layout_0:
            case R.id.layout_1:
            case R.id.layout_2:
                ComplaintSubmitActivity.startAction(this);
                break;
        }
    }
}
