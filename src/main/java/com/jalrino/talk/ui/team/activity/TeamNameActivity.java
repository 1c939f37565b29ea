/*
 * Edits one name string, which can be a group name, a friend remark or the user's own nickname in
 * a group, with the mode picked by the integer "key" extra. Each startAction overload packs a
 * different set of extras and starts the screen for a result. initView reads the extras back, sets
 * the title and hint text for the key, and pre-fills the editor. A save click dispatches on the
 * key to saveTeamName, saveNickName or saveFriendAlias, each of which calls ChatManager
 * asynchronously. On success they set RESULT_OK and finish; on failure they toast the server's
 * text or a message resolved from the error code.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetGroupInfoCallBack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.state.CounterHolder;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置名字
 * 备注、昵称、群聊名称
 */
public class TeamNameActivity extends BaseActivity {

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.textTitle)
    TextView textTitle;
    @BindView(R.id.btnBack)
    TextView btnBack;
    @BindView(R.id.btnSave)
    TextView btnSave;
    @BindView(R.id.textInfo)
    TextView textInfo;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.btnDelete)
    TextView btnDelete;

    /**
     * teamId is the group passed to ModifyGroupName and ModifyAlias; faccId is the friend account
     * for updateFriendAlias; disPlayName is the alias sent when the remark field is left empty.
     */
    private String teamId, faccId, disPlayName;
    /**
     * name is the initial editor text; nAccount is only read in save cases 2 and 4.
     */
    private String name, nAccount;
    /**
     * mFriendLocal makes saveFriendAlias return the text to the caller instead of calling the
     * server; isFromNewIm gates the remote calls in saveTeamName and saveNickName; isTribe only
     * changes the wording for key 5.
     */
    private boolean canManage, mFriendLocal, isFromNewIm = false,
            isTribe = false;
    /**
     * Defaults to -1 when the extra is absent, which matches no case, so the layout's own title
     * stays and Save does nothing.
     */
    private int key;

    @Override
    public int getLayoutId() {
        return R.layout.activity_team_name;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up icon is cleared, so leaving the screen goes through btnBack instead.
        myToolbar.setNavigationIcon(null);
        // Without an intent every field keeps its default, including key -1.
        if (getIntent() != null) {
            teamId = getIntent().getStringExtra("teamId");
            faccId = getIntent().getStringExtra("faccId");
            key = getIntent().getIntExtra("key", -1);
            name = getIntent().getStringExtra("name");
            disPlayName = getIntent().getStringExtra("disPlayName");
            mFriendLocal = getIntent().getBooleanExtra("friendLocal", false);
            nAccount = getIntent().getStringExtra("nAccount");
            canManage = getIntent().getBooleanExtra("canManage", false);
            isFromNewIm = getIntent().getBooleanExtra("isFromNewIm", false);
            isTribe = getIntent().getBooleanExtra("isTribe", false);
        }
        // Keys 2 and 4 are accepted by Save but have no branch here, so they keep the layout's
        // title and hint.
        switch (key) {
            case 1:
                //群聊名称
                textTitle.setText("群聊名称");
                textInfo.setText("群聊名称");
                break;
            case 3:
                //备注
                textTitle.setText("设置备注");
                textInfo.setText("设置好友备注");
                break;
            case 5:
                textTitle.setText(isTribe ? "我在本部落的昵称" : "我在本群的昵称");
                textInfo.setText(isTribe ? "设置你在这个部落里的昵称" : "设置你在这个群里的昵称");
                break;
        }
        // Puts the cursor after the pre-filled text, e.g. name "abc" gives selection 3.
        if (!BaseUtil.isBlank(name) && editText != null) {
            editText.setText(name);
            editText.setSelection(editText.getText().length());
        }
        BaseUtil.hideKeyboard(this);
    }

    /**
     * Remark flow: carries friendLocal and disPlayName, while nAccount, canManage and isTribe stay
     * at their defaults.
     */
    public static void startAction(Activity activity, String teamId, String faccId, int key, String name, String disPlayName, int requestCode, boolean friendLocal, boolean isFromNewIm) {
        Intent intent = new Intent(activity, TeamNameActivity.class);
        intent.putExtra("teamId", teamId);
        intent.putExtra("faccId", faccId);
        intent.putExtra("key", key);
        intent.putExtra("name", name);
        intent.putExtra("disPlayName", disPlayName);
        intent.putExtra("friendLocal", friendLocal);
        intent.putExtra("isFromNewIm", isFromNewIm);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The faccId argument is stored under "nAccount", not "faccId", and isFromNewIm is forced to
     * true.
     */
    public static void startAction(Activity activity, String teamId, String faccId, boolean canManage, int key, String name, int requestCode) {
        Intent intent = new Intent(activity, TeamNameActivity.class);
        intent.putExtra("teamId", teamId);
        intent.putExtra("nAccount", faccId);
        intent.putExtra("key", key);
        intent.putExtra("name", name);
        intent.putExtra("canManage", canManage);
        intent.putExtra("isFromNewIm", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the previous overload, but the account goes under "faccId" and canManage is not set.
     */
    public static void startAction(Activity activity, String teamId, String faccId, int key, String name, int requestCode) {
        Intent intent = new Intent(activity, TeamNameActivity.class);
        intent.putExtra("teamId", teamId);
        intent.putExtra("faccId", faccId);
        intent.putExtra("key", key);
        intent.putExtra("name", name);
        intent.putExtra("isFromNewIm", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Group-nickname flow: carries isTribe for the wording and no account extra.
     */
    public static void startAction(Activity activity, String teamId, String name, int key, boolean isFromNewIm, boolean isTribe, int requestCode) {
        Intent intent = new Intent(activity, TeamNameActivity.class);
        intent.putExtra("teamId", teamId);
        intent.putExtra("name", name);
        intent.putExtra("key", key);
        intent.putExtra("isFromNewIm", isFromNewIm);
        intent.putExtra("isTribe", isTribe);
        activity.startActivityForResult(intent, requestCode);
    }

    @OnClick({R.id.btnBack, R.id.btnSave, R.id.btnDelete})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSave:
                //保存逻辑
                switch (key) {
                    case 1:
                        //保存修改的群聊名称
                        saveTeamName();
                        break;
                    case 2:
                        //保存修改群聊的我在本群里的昵称
                        if (TextUtils.isEmpty(nAccount)) {
                            nAccount = NimUIKit.getAccount();
                        }
                        saveNickName();
                        break;
                    case 3:
                        //备注名字
                        saveFriendAlias();
                        break;
                    case 4:
                        // Key 4 needs the caller to supply nAccount and stops with a toast
                        // otherwise.
                        if (TextUtils.isEmpty(nAccount)) {
                            ToastUtils.show("获取用户信息失败，请稍候重试！");
                            return;
                        }
                        saveNickName();
                        break;
                    case 5:
                        //我在本群的昵称
                        saveNickName();
                        break;
                }
                break;
            case R.id.btnDelete:
                // Only clears the field; nothing is saved until Save is tapped.
                editText.setText("");
                break;
        }
    }

    /**
     * Checks the network, then trims the input, so "  " becomes "" and is rejected. The request is
     * sent only when isFromNewIm; success returns an empty result intent, so the caller gets no
     * new name.
     */
    private void saveTeamName() {
        if (!NetworkUtil.isNetAvailable(mContext)) {
            ToastUtils.show("网络连接失败，请检查你的网络设置");
            return;
        }
        String upName = editText.getText().toString().trim();
        if (BaseUtil.isBlank(upName)) {
            ToastUtils.show("不能为空");
            return;
        }
        if (isFromNewIm) {
            ChatManager.Instance().ModifyGroupName(teamId, upName, new GetGroupInfoCallBack() {
                @Override
                public void onFail(int nErrorCode, String strErrorInfo) {
                    // Prefers the server's error text and falls back to a message mapped from the
                    // numeric code.
                    if (!TextUtils.isEmpty(strErrorInfo)) {
                        ToastUtils.show(strErrorInfo);
                    } else {
                        ToastUtils.show(ErrorMessageResolver.from(TeamNameActivity.this).resolve(nErrorCode));
                    }
                }

                @Override
                public void onSuccess(GroupDB groupDb) {
                    ToastUtils.show("保存成功");
                    onFinish();
                }
            });
        }
    }

    /**
     * 保存修改昵称
     */
    private void saveNickName() {
        if (!NetworkUtil.isNetAvailable(mContext)) {
            ToastUtils.show("网络连接失败，请检查你的网络设置");
            return;
        }
        // Unlike the group name, the nickname is not trimmed; TextUtils.isEmpty rejects only
        // zero-length text.
        final String nickName = editText.getText().toString();
        if (isFromNewIm) {
            if (TextUtils.isEmpty(nickName)) {
                ToastUtils.show("输入内容不能为空");
                return;
            }
            ChatManager.Instance().ModifyAlias(teamId, nickName, new GeneralCallback() {
                @Override
                public void onFail(int nErrorCode, String strErrorInfo) {
                    if (!TextUtils.isEmpty(strErrorInfo)) {
                        ToastUtils.show(strErrorInfo);
                    } else {
                        ToastUtils.show(ErrorMessageResolver.from(TeamNameActivity.this).resolve(nErrorCode));
                    }
                }

                @Override
                public void onSuccess() {
                    ToastUtils.show("修改成功");
                    // The new nickname is returned to the caller under "name".
                    Intent intent = new Intent();
                    intent.putExtra("name", nickName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * 保存备注
     */
    private void saveFriendAlias() {
        // Any space character rejects the remark, e.g. "A B". An empty string has no characters
        // and passes.
        String upName = editText.getText().toString();
        char[] chars = upName.toCharArray();
        boolean isError = false;
        for (int i = 0; i < chars.length; i++) {
            String s = String.valueOf(chars[i]);
            if (s.equals(" ")) {
                ToastUtils.show("不能含有空格");
                isError = true;
                break;
            }
        }
        if (!isError) {
            if (!mFriendLocal) {
                if (!NetworkUtil.isNetAvailable(mContext)) {
                    ToastUtils.show("网络连接失败，请检查你的网络设置");
                    return;
                }
                // An empty remark sends disPlayName instead, so clearing the field resets the
                // alias to that name.
                ChatManager.Instance().updateFriendAlias(faccId, TextUtils.isEmpty(upName) ? disPlayName : upName, new GeneralCallback() {
                    @Override
                    public void onFail(int nErrorCode, String strErrorInfo) {
                        if (!TextUtils.isEmpty(strErrorInfo)) {
                            ToastUtils.show(strErrorInfo);
                        } else {
                            ToastUtils.show(ErrorMessageResolver.from(TeamNameActivity.this).resolve(nErrorCode));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        ToastUtils.show("设置成功");
                        // Posts a CounterHolder with count 0 on the default EventBus for any
                        // subscribers before closing.
                        CounterHolder counterHolder = new CounterHolder();
                        counterHolder.setCount(0);
                        EventBus.getDefault().post(counterHolder);
                        onFinish();
                    }
                });
            } else {
                // Local mode needs no network and returns the raw text, even if empty, under
                // "remark".
                setResult(Activity.RESULT_OK, new Intent().putExtra("remark", upName));
                finish();
            }
        }
    }

    /**
     * Shared success exit: RESULT_OK with no extras.
     */
    private void onFinish() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses the foreground.
        BaseUtil.hideKeyboard(editText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested again on every resume, not just the first time.
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }
}
