/*
 * Screen for switching the server address the app talks to. The user either taps one of five
 * preset addresses in the list, or types an address and picks one of two environment radio
 * buttons. Both paths end in saveAndRestart, which stores the debug flag and address in UserPrefs,
 * disconnects the chat connection, kills the app's other processes and relaunches the app.
 */
package com.jalrino.talk.ui.main.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.AppUtils;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.UserPrefs;
import com.netease.nim.uikit.model.ToolBarOptions;

import com.selbelia.mpImSdk.Remote.ChatManager;

import com.jalrino.talk.R;

import java.util.List;

public class ChangeServerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Preset addresses shown in the list. onItemClick treats indices 0 and 1 as debug servers, so
     * reordering this array changes which entries are flagged.
     */
    private String[] data = new String[]{"https://apidev.alpha.example", "http://192.168.90.148:8081",
        "https://api.beta.example", "https://test.beta.example", "https://api.gamma.example"
    };

    private EditText edtAddress;
    private Button btnSearch;
    private ListView listView;

    private RadioButton rbtLocaltest, rbtProducetest;
    private Toolbar mToolbar;
    @Override
    public int getLayoutId() {
        return com.jalrino.talk.R.layout.activity_change_server;
    }

    /**
     * Views are looked up and wired here rather than in initView, which is left empty.
     */
    @Override
    public void initPresenter() {
        initViews();
        initData();
    }

    @Override
    public void initView() {
    }

    private void initViews() {
        mToolbar = findViewById(R.id.mToolbar);
        listView = findViewById(com.jalrino.talk.R.id.list_start);
        edtAddress = (EditText) findViewById(com.jalrino.talk.R.id.edt_address);
        btnSearch = (Button) findViewById(com.jalrino.talk.R.id.btn_search);

        rbtLocaltest = (RadioButton) findViewById(com.jalrino.talk.R.id.rbt_localtest);
        rbtProducetest = (RadioButton) findViewById(com.jalrino.talk.R.id.rbt_producetest);
        ToolBarOptions options = new ToolBarOptions();
        setToolBar(mToolbar, options);
    }

    private void initData() {
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither radio button checked, a prompt toast is shown and nothing is saved.
                if (!rbtLocaltest.isChecked() && !rbtProducetest.isChecked()) {
                    ToastUtils.show("请选择环境");
                } else {
                    String etAddress = edtAddress.getText().toString().trim();
                    // Empty or whitespace-only input is rejected after trimming.
                    if (TextUtils.isEmpty(etAddress))
                        ToastUtils.show("您还没有输入地址哦");
                    else {
                        //存储 重启应用
                        saveAndRestart(rbtLocaltest.isChecked()&&!rbtProducetest.isChecked(), etAddress);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping index 1 saves isDebug true, and tapping index 2 saves false.
        saveAndRestart(position==0||position==1, data[position]);
    }

    /**
     * Settings are written before any process is killed.
     */
    private void saveAndRestart(boolean isDebug, String address) {
        UserPrefs.setDebugServer(isDebug);
        UserPrefs.setServerAddress(address);

        // Disconnect failures are swallowed so the restart always goes ahead.
        try {
            ChatManager.Instance().disconnect();
        } catch (Exception ignored) {
        }

        ActivityManager am = (ActivityManager) AppApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
        // Every listed process except the current one is killed; the current process is left for
        // relaunchApp(true) to end.
        for (ActivityManager.RunningAppProcessInfo info : infoList) {
            if (info.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(info.pid);
            }
        }
        AppUtils.relaunchApp(true);
    }
}
