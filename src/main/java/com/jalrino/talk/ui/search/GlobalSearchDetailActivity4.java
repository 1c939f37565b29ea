/*
 * Shows the chat messages handed over in a sticky SearchResultEvent, sorted oldest first under a
 * header with their count and the search keyword. The keyword arrives through start() as an intent
 * extra and is read in initPresenter. initView builds the adapter and then registers with
 * EventBus, which delivers the latest sticky event to onSearchDataEvent on the main thread.
 * Tapping a row opens that message's conversation and closes this page. onDestroy removes the
 * sticky event so a later instance does not show it again, unless the page is being recreated.
 */
package com.jalrino.talk.ui.search;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.event.SearchResultEvent;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public  class GlobalSearchDetailActivity4 extends BaseActivity {

    @BindView(R.id.toolbar)
    MyToolbar toolbar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.count)
    TextView count;
    private static final String EXTRA_QUERY = "EXTRA_QUERY";
    private String query;
    private LocalGlobalSearchNewAdapter mLocalGlobalSearchNewAdapter;
    /**
     * Accumulates every delivered batch; this same list is also handed to the adapter.
     */
    private List<QueryMessageBean> mQueryMessageBeans = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.global_search_detail_local;
    }

    private void initListener() {
        //搜索消息项点击
        mLocalGlobalSearchNewAdapter.setOnItemClickListener((adapter, view, position) -> {
            QueryMessageBean queryMessageBean = mLocalGlobalSearchNewAdapter.getData().get(position);
            String msg = "initListener: " + queryMessageBean.getMid() + "===" +
                    queryMessageBean.getType() + "===" + queryMessageBean.getConvId();
            Intent intent = new Intent(GlobalSearchDetailActivity4.this, ConversationActivity.class);
            intent.putExtra("target", queryMessageBean.getConvId());
            intent.putExtra("convType", queryMessageBean.getType());
            intent.putExtra("fromTargetMid", queryMessageBean.getMid());
            intent.putExtra("fromSearch", true);
            startActivity(intent);
            // Finishing here means Back from the conversation skips this list.
            finish();
        });

    }


    /**
     * 按时间正序排列
     *
     * @param queryMessageBeans
     */
    private void sortMessages(List<QueryMessageBean> queryMessageBeans) {
        if (queryMessageBeans.size()==0)
            return;
        Collections.sort(queryMessageBeans, comp);
    }


    /**
     * Orders by send time ascending by mapping the sign of the difference to -1, 0 or 1; for send
     * times 100 and 250 the difference is -150, so the message at 100 comes first.
     */
    private static Comparator<QueryMessageBean> comp = new Comparator<QueryMessageBean>() {
        @Override
        public int compare(QueryMessageBean o1, QueryMessageBean o2) {
            long sub=o1.getSendTime() - o2.getSendTime();
            return sub==0 ? 0: sub < 0 ? -1 : 1 ;
        }
    };


    public static void start(Context context, String query) {
        Intent intent = new Intent(context, GlobalSearchDetailActivity4.class);
        intent.putExtra(EXTRA_QUERY, query);
        context.startActivity(intent);
    }



    @Override
    public void initPresenter() {
        query = getIntent().getStringExtra(EXTRA_QUERY);
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        setToolBar(toolbar, options);

        mLocalGlobalSearchNewAdapter = new LocalGlobalSearchNewAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mLocalGlobalSearchNewAdapter);
        mLocalGlobalSearchNewAdapter.notifyDataSetChanged();
        // Registration must come after the adapter exists, because a pending sticky event can be
        // handled during this call and the handler uses the adapter and the count view.
        EventBus.getDefault().register(this);
        initListener();
    }

    @Override
    protected void onDestroy() {
        // The sticky event is removed only when this instance registered and is not being recreated
        // for a configuration change, so it is consumed by the page that showed it.
        if (EventBus.getDefault().isRegistered(this)) {
            SearchResultEvent stickyEvent = EventBus.getDefault().getStickyEvent(SearchResultEvent.class);
            if (stickyEvent != null && !isChangingConfigurations()) {
                EventBus.getDefault().removeStickyEvent(stickyEvent);
            }
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchDataEvent(SearchResultEvent event) {
        List<QueryMessageBean> messages = event.getMessages();
        // An absent or empty list leaves the header and rows unchanged. Each batch is appended
        // rather than replacing the list, so a repeated event keeps the earlier rows and re-sorts
        // everything.
        if (messages != null && !messages.isEmpty()) {
            mQueryMessageBeans.addAll(messages);

            sortMessages(mQueryMessageBeans);
            String queryText = String.format("共%d条与\"%s\"相关的聊天记录", mQueryMessageBeans.size(), query);
            count.setText(queryText);
            mLocalGlobalSearchNewAdapter.setNewData(mQueryMessageBeans);
            mLocalGlobalSearchNewAdapter.notifyDataSetChanged();
        }
    }
}
