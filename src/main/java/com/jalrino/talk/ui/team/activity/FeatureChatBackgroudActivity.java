/*
 * Lets the user pick one of nine built-in chat backgrounds for a session and save it. The session
 * id comes from the teamId or account extra. initView preselects the saved choice, item clicks
 * move the selection, and onApplySelected stores the choice on a worker thread, posts
 * refreshChatBackground on success and closes. The backgroundSaving flag, the apply view's enabled
 * state and the options menu item are kept in step so that only one save runs at a time.
 */
package com.jalrino.talk.ui.team.activity;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalrino.common.baserx.CodeStore;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.team.adapter.FeatureChatBackgroundAdapter;
import com.jalrino.talk.ui.team.background.StoreGuard;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.List;

public class FeatureChatBackgroudActivity extends BaseActivity {

    @BindView(R.id.mRecyclerView_feature_chat_bankground)
    RecyclerView mRecyclerViewFeatureChatBankground;
    private List<Integer> mData = new ArrayList<>();
    private FeatureChatBackgroundAdapter mFeatureChatBackgroundAdapter;
    /**
     * Grid index of the saved background, which onApplySelected compares against to skip an
     * unchanged save. It stays -2 when no saved value parses and becomes -1 when the saved id is
     * not in the list.
     */
    private int mLastSelectedResIndex = -2;
    /**
     * Currently highlighted grid index, or -1 for none, mirrored into the adapter's selected
     * field.
     */
    private int mSelectedOption = -1;
    private String mSessionID;

    /**
     * True while a save is running, and it blocks item clicks, repeat applies and the menu item.
     */
    private boolean backgroundSaving;
    @BindView(im.mina.chat.R.id.mToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.activity_feature_chat_backgroud)
    LinearLayout activityFeatureChatBackgroud;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feature_chat_backgroud;
    }

    @Override
    public void initPresenter() {
        if (getIntent() != null) {
            // teamId wins over account. With neither extra, the id is empty and initView closes
            // the screen.
            mSessionID = getIntent().hasExtra("teamId") ? getIntent().getStringExtra("teamId") : getIntent().hasExtra("account") ? getIntent().getStringExtra("account") : "";
        }
    }

    @Override
    public void initView() {

        // Both the saved choice and the save are keyed on the session id, so an empty id ends the
        // screen before any setup.
        if (TextUtils.isEmpty(mSessionID)) {
            ToastUtils.showToast("获取会话信息失败，请重试");
            finish();
            return;
        }
        setToolBar(mToolbar, new ToolBarOptions());
        mData.clear();
        // The order of these entries fixes each grid index. Saved values are resource ids, mapped
        // back to an index through indexOf.
        mData.add(R.mipmap.bg_chat_featured_0);
        mData.add(R.mipmap.bg_chat_featured_1);
        mData.add(R.mipmap.bg_chat_featured_2);
        mData.add(R.mipmap.bg_chat_featured_3);
        mData.add(R.mipmap.bg_chat_featured_4);
        mData.add(R.mipmap.bg_chat_featured_5);
        mData.add(R.mipmap.bg_chat_featured_6);
        mData.add(R.mipmap.bg_chat_featured_7);
        mData.add(R.mipmap.bg_chat_featured_8);
        if (!TextUtils.isEmpty(mSessionID)) {
            String string = UserPrefs.readUcChatConfigString(mSessionID);
            try {
                // For example, a stored string equal to bg_chat_featured_3's id gives index 3 for
                // both fields. An empty string gives -1 and leaves them unset, and a non-numeric
                // string is logged and also leaves them unset.
                int chatBgRes = !TextUtils.isEmpty(string) ? Integer.parseInt(string) : -1;
                if (chatBgRes != -1) {
                    mSelectedOption = mLastSelectedResIndex = mData.indexOf(chatBgRes);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        mFeatureChatBackgroundAdapter = new FeatureChatBackgroundAdapter(R.layout.layout_feature_chat_background_item, mData);
        // The adapter reads selected to mark the highlighted cell.
        mFeatureChatBackgroundAdapter.selected = mSelectedOption;

        // Three columns, so the nine images form three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerViewFeatureChatBankground.setLayoutManager(gridLayoutManager);
        mRecyclerViewFeatureChatBankground.setAdapter(mFeatureChatBackgroundAdapter);
        // With no item animator, notifyItemChanged redraws cells without a change animation.
        mRecyclerViewFeatureChatBankground.setItemAnimator(null);
        mFeatureChatBackgroundAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (backgroundSaving) {
                    return;
                }
                // Tapping the already selected cell does nothing. Otherwise both the old and the
                // new cell are refreshed so that only the new one shows as selected, and an old
                // value of -1 means there is no earlier cell to refresh.
                if (baseQuickAdapter instanceof FeatureChatBackgroundAdapter && mSelectedOption != position) {
                    FeatureChatBackgroundAdapter mFeatureChatBackgroundAdapter = (FeatureChatBackgroundAdapter) baseQuickAdapter;
                    mFeatureChatBackgroundAdapter.selected = position;
                    if (mSelectedOption >= 0) {
                        baseQuickAdapter.notifyItemChanged(mSelectedOption);
                    }
                    baseQuickAdapter.notifyItemChanged(position);
                    mSelectedOption = position;

                    // A choice now exists, so apply is enabled, and invalidateOptionsMenu makes
                    // onPrepareOptionsMenu recompute the menu item.
                    findViewById(R.id.im_bg_v3_apply).setEnabled(true);
                    invalidateOptionsMenu();
                }
            }
        });

        // Apply starts enabled only when the saved choice was found in the list.
        findViewById(R.id.im_bg_v3_apply).setEnabled(mSelectedOption >= 0);
    }

    /**
     * Shared apply path, also called from the menu with a null view, which this method never
     * reads. It returns early during a running save, for an out-of-range index or for a missing
     * session.
     */
    public void onApplySelected(View view) {
        if (backgroundSaving ||
                mSelectedOption < 0 || mSelectedOption >= mData.size() || TextUtils.isEmpty(mSessionID)){
            return;
        }
        // Reapplying the saved background closes the screen without writing.
        if (mSelectedOption == mLastSelectedResIndex) {
            finish();
            return;
        }
        // The stored value is the resource id as a decimal string, the same form that initView
        // parses.
        String resid = String.valueOf(mData.get(mSelectedOption));
        // The flag is set before the thread starts, so clicks and the menu stay blocked for the
        // whole save.
        backgroundSaving = true;
        findViewById(R.id.im_bg_v3_apply).setEnabled(false);
        invalidateOptionsMenu();
        new Thread(() -> {
            // The store call runs off the main thread, and its result picks the UI path below.
            boolean success = StoreGuard.setVerified(mSessionID, resid);
            runOnUiThread(() -> {
                if (success) {
                    // The refresh event is posted even if the activity is finishing, so listeners
                    // still learn of the saved change. mRxManager is created here if it is null.
                    if (mRxManager == null) {
                        mRxManager = new CodeStore();
                    }
                    mRxManager.post("refreshChatBackground", resid);
                }

                // After finishing or destruction the views are not touched, so the flag reset and
                // the UI updates are skipped.
                if (isFinishing() || isDestroyed()){
                    return;
                }

                backgroundSaving = false;
                if (success) {
                    ToastUtils.showToast("设置成功");
                    finish();
                } else {
                    ToastUtils.showToast("保存失败，请重试");
                    findViewById(R.id.im_bg_v3_apply).setEnabled(true);
                    invalidateOptionsMenu();
                }
            });
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_item_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The menu item follows the same guarded path as the apply view.
        if (id == R.id.btn_right) {
            onApplySelected(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.btn_right);
        if (item != null) {
            item.setTitle("确定");
            // The item is enabled only when no save is running and the selection is a valid index.
            // For example, with nothing chosen mSelectedOption is -1, so the item stays disabled.
            boolean enable = !backgroundSaving &&
                    mSelectedOption >= 0 && mSelectedOption < mData.size();
            item.setEnabled(enable);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
