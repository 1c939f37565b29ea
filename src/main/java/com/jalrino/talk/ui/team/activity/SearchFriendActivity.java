/*
 * Searches for a friend by the account the user types, and acts only on the answer to the current
 * request, which it tracks by an id from FriendSearchState. queryData starts a request, arms a
 * 30-second timeout on searchHandler and calls ServerApi.searchFriend. Whichever of the timeout
 * and the callback first gets true from finishRequest handles the result. Editing the text,
 * pressing delete, pausing or destroying the screen calls invalidateSearch, which resets the state
 * and cancels both the timeout and the server session. render derives the button state, the result
 * row and the status text from the search state and the current input.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.team.FriendSearchState;
import com.jalrino.talk.utils.BaseUtil;

import java.util.Locale;

public class SearchFriendActivity extends BaseActivity {

    /**
     * Static handle set in initView. onDestroy clears it only while it still points to this
     * activity, so a stale screen's destruction cannot null out a newer one.
     */
    public static SearchFriendActivity instance = null;

    private final FriendSearchState searchState = new FriendSearchState();
    /**
     * removeCallbacksAndMessages(null) wipes everything posted here, so this handler must carry
     * only the search timeout.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * Server session of the search in flight, kept so it can be cancelled; it is null when no
     * search is running.
     */
    private ServerApi.SearchSession activeRequest;

    @BindView(R.id.btnSearch)
    TextView btnSearch;
    @BindView(R.id.btnDelete)
    TextView btnDelete;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.lin_search_friend)
    LinearLayout lin_search_friend;
    @BindView(R.id.txt_search_friend_account)
    TextView txt_search_friend_account;
    @BindView(R.id.txt_search_empty)
    TextView txt_search_empty;

    public static void startAction(Activity mActivity) {
        Intent intent = new Intent(mActivity, SearchFriendActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_friend;
    }

    @Override
    public void initView() {
        instance = this;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // Every Enter event is consumed so the field never receives it, but a search fires only on
        // a non-cancelled ACTION_UP, so one key press gives one search.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                queryData();
            }
            return true;
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME search action that arrives without a KeyEvent is handled here; Enter
            // events with a KeyEvent are left to the key listener, so one press cannot search
            // twice.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
                queryData();
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit drops an in-flight search, so a result for older text is never shown or
                // opened.
                invalidateSearch();
                render();
            }
        });
        render();
    }

    @OnClick({R.id.btnDelete, R.id.btnSearch})
    public void onClick(View view) {
        if (view.getId() == R.id.btnDelete) {
            // The search is cancelled before finishing, so its callback cannot open a profile
            // after the screen closes.
            invalidateSearch();
            finish();
        } else if (view.getId() == R.id.btnSearch) {
            queryData();
        }
    }

    @Override
    protected void onDestroy() {
        invalidateSearch();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing cancels the search, so a late result cannot open UserDataActivity while the user
        // is elsewhere; render then restores the idle button.
        invalidateSearch();
        render();
        BaseUtil.hideKeyboard(editText);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * 搜索好友
     */
    public void onSearchFriend(View view) {
        queryData();
    }

    private void queryData() {
        // Repeated Enter or button presses are ignored while a search is loading or the activity
        // is closing.
        if (isFinishing() || isDestroyed() || searchState.isLoading()) {
            return;
        }
        // Locale.ROOT keeps lowercasing the same on every device, so a Turkish locale cannot turn
        // "I" into a dotless i.
        String account = editText.getText().toString().toLowerCase(Locale.ROOT);
        long requestId = searchState.startRequest(account);
        // A negative id means the state refused the input. The user sees a prompt and focus
        // returns to the field, and no request is sent.
        if (requestId < 0) {
            txt_search_empty.setText("请输入完整手机号或 Mina 号");
            txt_search_empty.setVisibility(View.VISIBLE);
            editText.requestFocus();
            return;
        }
        BaseUtil.hideKeyboard(editText);
        render();
        // The timeout acts only if this request is still current. It marks the request as ERROR,
        // cancels the session and shows a timeout message.
        searchHandler.postDelayed(() -> {
            if (searchState.finishRequest(requestId, FriendSearchState.Status.ERROR)) {
                cancelRequest();
                renderMessage("搜索超时，请检查网络后重试");
            }
        }, 30_000L);
        activeRequest = ServerApi.searchFriend(this, UserPrefs.getAccount(), account, UserPrefs.getToken(), (status, resolvedAccount, message) -> {
            // The callback is dropped when the activity is ending or finishRequest rejects the id,
            // as it is meant to once a request has timed out, been reset or been replaced.
            if (isFinishing() || isDestroyed() || !searchState.finishRequest(requestId, status)) {
                return;
            }
            // The pending timeout is removed so it cannot later overwrite this result.
            searchHandler.removeCallbacksAndMessages(null);
            activeRequest = null;
            render();
            if (status == FriendSearchState.Status.FOUND) {
                UserDataActivity.startAction(this, resolvedAccount, "搜索");
            } else if (status == FriendSearchState.Status.EMPTY) {
                renderMessage("未找到可查看的好友，请检查手机号或 Mina 号");
            } else {
                renderMessage(message);
            }
        });
    }

    private void invalidateSearch() {
        searchState.reset();
        cancelRequest();
    }

    private void cancelRequest() {
        searchHandler.removeCallbacksAndMessages(null);
        ServerApi.SearchSession session = activeRequest;
        if (session != null) {
            session.cancel();
        }
        activeRequest = null;
    }

    private void render() {
        boolean loading = searchState.isLoading();
        btnSearch.setEnabled(!loading);
        btnSearch.setText(loading ? "正在搜索…" : "搜索好友");
        // The result row appears only for non-blank input and mirrors the typed text. The status
        // line shows only while loading, so render alone hides old messages.
        boolean hasContent = !FriendSearchState.isBlank(editText.getText().toString());
        lin_search_friend.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        lin_search_friend.setEnabled(!loading);
        txt_search_friend_account.setText(editText.getText());
        txt_search_empty.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            txt_search_empty.setText("正在查找，请稍候…");
        }
    }

    private void renderMessage(String message) {
        // render hides the status line when the search is not loading, so it runs first and the
        // message is shown afterwards.
        render();
        txt_search_empty.setText(message);
        txt_search_empty.setVisibility(View.VISIBLE);
    }
}
