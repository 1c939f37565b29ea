/*
 * Lets the user search one conversation's messages by keyword and shows the matches in a list, or
 * an empty-result label. The static starters put several values into the intent: the conversation,
 * its type, an optional group sender, and the user id and IM token of the account signed in at
 * launch. initPresenter turns these into a PendingRecordKey scope. Every resume and every search
 * first checks that scope against the account now signed in and closes the screen on a mismatch.
 * Each query result must also pass the scope's matches check before it reaches
 * SearchMessageNewImAdapter.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.chat.PendingRecordKey;
import com.jalrino.talk.ui.cxim.adapter.SearchMessageNewImAdapter;
import com.jalrino.talk.widget.MyToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息搜索
 */

public class SearchMessageNewImActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Conversation id and type read from the launch intent in initPresenter; the keyword query
     * always runs against these two.
     */
    public String target;
    public int convType;
    /**
     * Non-null only when started through startMemberSearch; it is also passed into the scope and
     * switches the input hint.
     */
    private String sender;
    /**
     * Built once in initPresenter and never replaced. While it is null, isSearchSessionCurrent
     * reports false, so search and onResume close the screen.
     */
    private PendingRecordKey searchScope;
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.btnBack)
    TextView btnBack;
    @BindView(R.id.btnSearch)
    TextView btnSearch;
    @BindView(R.id.edt_search)
    EditText edt_search;
    @BindView(R.id.txt_empty)
    TextView txt_empty;
    @BindView(im.mina.chat.R.id.recyclerview)
    RecyclerView recyclerview;
    private SearchMessageNewImAdapter mSearchMessageNewImAdapter;

    private void initListener() {
        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        edt_search.setOnEditorActionListener(this);
    }

    private void initRV() {
        mSearchMessageNewImAdapter = new SearchMessageNewImAdapter(this);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(mSearchMessageNewImAdapter);
    }

    private void search() {
        // The account check comes before reading the text, so no query runs and no result is shown
        // for an account other than the one that opened the screen.
        if (!isSearchSessionCurrent()) {
            finish();
            return;
        }
        String text = edt_search.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            List<QueryMessageBean> mQueryMessageBeans = ChatManager.Instance().queryMessageByKeyword(text, convType, target);
            List<QueryMessageBean> scopedMessages = new ArrayList<>();
            // A null query result is treated like an empty one, so the empty label is shown.
            if (mQueryMessageBeans != null) {
                for (QueryMessageBean bean : mQueryMessageBeans) {
                    // The scope receives the current user id and token together with each result's
                    // conversation id, type and sender; only results it accepts are kept.
                    if (bean != null && searchScope.matches(ChatManager.Instance().getUserId(), UserSession.getImToken(),
                            bean.getConvId(), bean.getType(), bean.getFrom())) {
                        scopedMessages.add(bean);
                    }
                }
            }
            if (scopedMessages.size() != 0) {
                mSearchMessageNewImAdapter.setQueryMessageList(scopedMessages, text);
                recyclerview.setVisibility(View.VISIBLE);
                txt_empty.setVisibility(View.GONE);
            } else {
                recyclerview.setVisibility(View.GONE);
                txt_empty.setVisibility(View.VISIBLE);
            }
        } else {
            // Blank input hides both the list and the empty label, so searching with an empty box
            // resets the screen rather than reporting no matches.
            recyclerview.setVisibility(View.GONE);
            txt_empty.setVisibility(View.GONE);
        }
    }

    /**
     * Records the account signed in at launch; if the user id or token later changes,
     * isSearchSessionCurrent no longer matches and the screen finishes.
     */
    private static Intent searchIntent(Activity activity, String targetId, int convType) {
        Intent intent = new Intent(activity, SearchMessageNewImActivity.class);
        intent.putExtra("target", targetId);
        intent.putExtra("convType", convType);
        intent.putExtra("searchActor", ChatManager.Instance().getUserId());
        intent.putExtra("searchToken", UserSession.getImToken());
        return intent;
    }

    public static void startAction(Activity activity, String targetId, int convType) {
        activity.startActivity(searchIntent(activity, targetId, convType));
    }

    public static void startMemberSearch(Activity activity, String groupId, String senderId) {
        // Member search always uses conversation type 1 for the group, and the sender extra is
        // added on top of the common extras.
        Intent intent = searchIntent(activity, groupId, 1);
        intent.putExtra("sender", senderId);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_search_message;
    }

    @Override
    public void initPresenter() {
        target = getIntent().getStringExtra("target");
        // A missing extra falls back to type 0.
        convType = getIntent().getIntExtra("convType", 0);
        sender = getIntent().getStringExtra("sender");
        // The scope holds the launch-time account, not the current one; comparing the two is left
        // to isSearchSessionCurrent and search.
        searchScope = new PendingRecordKey(
                getIntent().getStringExtra("searchActor"),
                getIntent().getStringExtra("searchToken"),
                target,
                convType,
                sender);
    }

    @Override
    public void initView() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationIcon(null);//隐藏默认的返回键
        initRV();
        initListener();
        if (!TextUtils.isEmpty(sender)) {
            edt_search.setHint("搜索该成员在本群的消息");
        }
    }

    public boolean isSearchSessionCurrent() {
        return searchScope != null
                && searchScope.matchesAccount(ChatManager.Instance().getUserId(), UserSession.getImToken());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSearch:
                search();
                break;

        }

    }

    /**
     * Always returns true, so every editor action is consumed, but only the search action starts a
     * query.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //点击搜索按钮
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning to this screen after an account switch closes it
        // instead of showing the earlier results.
        if (!isSearchSessionCurrent()) {
            finish();
        }
    }
}
