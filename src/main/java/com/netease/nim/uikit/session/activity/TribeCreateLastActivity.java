/*
 * Final step of tribe creation: the toolbar's back arrow and the Complete button both open the
 * tribe list and then finish this screen.
 */
package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import butterknife.BindView;

import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.widget.MyToolbar;

import im.mina.chat.R;

public class TribeCreateLastActivity extends BaseActivity {
    @BindView(com.netease.nim.uikit.R.id.myToolbar)
    MyToolbar myToolbar;

    @BindView(R.id.btn_complete)
    Button btn_complete;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TribeCreateLastActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_create_last;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        // The toolbar is installed as the action bar directly, so its back icon and handler are
        // set here by hand.
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.mipmap.app_btn_back_dark);
        // Back opens the tribe list before finishing instead of simply closing this screen, the
        // same as Complete.
        myToolbar.setNavigationOnClickListener(view -> {
            TribeListActivity.start(this);
            finish();
        });
        btn_complete.setOnClickListener(view -> {
            TribeListActivity.start(this);
            finish();
        });
    }
}
