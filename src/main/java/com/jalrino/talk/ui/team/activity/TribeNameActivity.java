/*
 * Lets the user rename a tribe. start() opens it for a result with the tribe id and current name,
 * initPresenter() reads them back, and initView() fills the text box with the current name. The
 * submit menu item sends the edited name through TribeApi. On success the screen returns RESULT_OK
 * with the new name under "name" and closes; on failure it only shows the server message and stays
 * open for another try.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.ApiHelper;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

public class TribeNameActivity extends BaseActivity {
    /**
     * 圈子ID
     */
    private String tid;
    /**
     * 圈子原名称
     */
    private String name;
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.editText)
    EditText editText;
    private MenuItem item;

    public static final String TAG = TribeNameActivity.class.getSimpleName();

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance back instead of stacking a second
     * copy. The caller gets the outcome in onActivityResult under requestCode.
     */
    public static void start(Activity context, String tid, String name, int requestCode) {
        Intent intent = new Intent(context, TribeNameActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("name", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initPresenter() {
        // If the extras are missing, tid and name stay null.
        if (getIntent() != null) {
            tid = getIntent().getStringExtra("tid");
            name = getIntent().getStringExtra("name");
        }
    }


    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        editText.setText(name);
    }

    /**
     * The clear button only empties the field; nothing is sent until the menu item is pressed.
     */
    @OnClick({R.id.btnDelete})
    public void onClick(View v) {
        if (v.getId() == R.id.btnDelete) {
            editText.setText("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.notification_menu_btn:
                // Blank input is ignored without a message, so an empty name is never submitted.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    // Only the name is filled in; the second argument goes as 0 and the other text
                    // fields as empty strings.
                    updateTribe(tid, 0, editText.getText().toString(), "", "", "", "");
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        item = menu.findItem(R.id.notification_menu_btn);
        if (item != null) {
            // Reuses the shared notification menu and relabels its action as the submit button.
            item.setTitle("提交");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 更新圈子信息
     */
    private void updateTribe(String tid, int uid, String name, String avatar, String remark, String about, String capacity) {
        DialogMaker.showProgressDialog(this, "加载中...", true);
        TribeApi.updateTribe(tid, uid, name, avatar, remark, about, capacity, false, new ApiHelper.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void bean) {
                ToastUtils.show("修改成功");
                Intent intent = new Intent();
                // The returned name is read from the field when the reply arrives, not taken from
                // the value that was sent.
                intent.putExtra("name", editText.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(String code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_name;
    }
}
