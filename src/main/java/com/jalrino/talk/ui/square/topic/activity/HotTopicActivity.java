/*
 * Shows the hot-topic ranking as a list that keeps loading as it scrolls, and opens a topic's
 * detail screen on tap. onCreate builds the layout in code, a toolbar over a RecyclerView, and
 * requests page 1; each scroll to the end asks load for page + 1. load's success handler adds the
 * page to the topics list the adapter shows and advances page only after the server answers; an
 * empty or missing page ends loading. openTopic is package-visible, so RecommonTopicActivity opens
 * topics the same way.
 */
package com.jalrino.talk.ui.square.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.square.details.activity.TopicDetailsActivity;
import com.jalrino.talk.ui.square.topic.adapter.HotTopAdapter;
import com.jalrino.talk.ui.square.topic.bean.HotTopicData;

import java.util.ArrayList;
import java.util.List;

/** The full hot-topic ranking ("查看更多" on the square home), paged; a row opens the topic. */
public class HotTopicActivity extends AppCompatActivity {
    private final List<HotTopicData.ResultDataBean.ListBean> topics = new ArrayList<>();
    private HotTopAdapter adapter;
    /**
     * The last page received, not the last one requested; it changes only in load's success
     * handler, so after a failure the next scroll asks for the same page again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("热门排行榜");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitle(getTitle());
        toolbar.setNavigationIcon(R.drawable.ic_im_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        root.addView(toolbar);
        RecyclerView list = new RecyclerView(this);
        // Height 0 with weight 1 lets the list take all the height left under the toolbar.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        adapter = new HotTopAdapter(R.layout.moments_item_hot_topic, topics, this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // position indexes topics, the same list the adapter was given, so rows and data stay
        // aligned.
        adapter.setOnItemClickListener((a, view, position) -> openTopic(this, topics.get(position)));
        adapter.setOnLoadMoreListener(() -> load(page + 1), list);
        load(1);
    }

    /**
     * Passes the topic's name and id as the "name" and "id" extras of the TopicDetailsActivity
     * intent.
     */
    static void openTopic(AppCompatActivity activity, HotTopicData.ResultDataBean.ListBean topic) {
        Intent intent = new Intent(activity, TopicDetailsActivity.class);
        intent.putExtra("name", topic.getName());
        intent.putExtra("id", topic.getId());
        activity.startActivity(intent);
    }

    private void load(final int requestPage) {
        ServerApi.getHotTopicsByPage(this, requestPage, new ServerApi.ResultCallback<HotTopicData>() {
            @Override
            public void onSuccess(HotTopicData data) {
                // A reply can arrive after the screen is closing; it is ignored then.
                if (isFinishing()) return;
                List<HotTopicData.ResultDataBean.ListBean> result = data.getResultData().getList();
                // Page 1 replaces the list, while a later page appends, so page 3 after page 2
                // adds its rows below the existing ones.
                page = requestPage;
                if (requestPage == 1) topics.clear();
                if (result != null) topics.addAll(result);
                // Hands the same topics object back, so the adapter's data remains the list that
                // clicks index into.
                adapter.setNewData(topics);
                // A null or empty page marks the end, so the adapter stops asking for more;
                // otherwise it is ready to load the next page.
                if (result == null || result.isEmpty()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                if (isFinishing()) return;
                // Shows the adapter's load-more failure state; page is unchanged, so a retry
                // requests the same page number.
                adapter.loadMoreFail();
                ToastUtils.show(errorMessage);
            }
        });
    }
}
