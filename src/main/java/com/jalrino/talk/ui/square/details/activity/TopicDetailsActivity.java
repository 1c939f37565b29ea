/*
 * Builds its whole layout in code (a toolbar holding the topic title, an info line and a weighted
 * RecyclerView), then asks ServerApi for page 1 of the topic's posts. The posts list is shared by
 * reference with the adapter, and each successful response either replaces it (page 1) or appends
 * to it. The page field advances only on success, so the adapter's load-more callback always
 * requests the page after the last one loaded.
 */
package com.jalrino.talk.ui.square.details.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.square.adapter.SquareDynamicListAdapter;
import com.jalrino.talk.ui.square.bean.SquareDynamicData;

import java.util.ArrayList;
import java.util.List;

/**
 * One topic of the square: its name and view / post counts from the "topicsBean" extra, then the
 * newest posts under the topic ("id" extra), a page at a time as the list reaches its end.
 */
public class TopicDetailsActivity extends AppCompatActivity {
    /**
     * The same list instance is handed to the adapter and passed again to setNewData, so it is
     * mutated in place and never reassigned.
     */
    private final List<SquareDynamicData.ResultDataBean.PostsBean> posts = new ArrayList<>();
    private SquareDynamicListAdapter adapter;
    private int topicId;
    /**
     * The last page loaded successfully. A failed request leaves it unchanged, so the next
     * load-more retries the same page number.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras the title reads "##" and topicId stays 0.
        String name = extras == null ? "" : extras.getString("name", "");
        topicId = extras == null ? 0 : extras.getInt("id");
        // May be null, in which case the info line below is added but left blank.
        SquareDynamicData.ResultDataBean.PostsBean.TopicsBean topic = extras == null ? null
                : (SquareDynamicData.ResultDataBean.PostsBean.TopicsBean) extras.getSerializable("topicsBean");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(R.id.sq_topic_name);
        title.setText("#" + name + "#");
        title.setTextSize(18);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setNavigationIcon(R.drawable.ic_im_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.addView(title);
        root.addView(toolbar);
        TextView info = new TextView(this);
        info.setId(R.id.sq_topic_info);
        info.setPadding(32, 0, 32, 16);
        if (topic != null) {
            info.setText(topic.getViews() + "次浏览 · " + topic.getPosts() + "条动态");
        }
        root.addView(info);
        RecyclerView list = new RecyclerView(this);
        // A height of 0 with weight 1 lets the list take all the space left under the toolbar and
        // the info line.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        adapter = new SquareDynamicListAdapter(R.layout.item_common_dynamic, posts, this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Example: after page 1 loads, page is 1, so reaching the end requests page 2, and page
        // becomes 2 only when that request succeeds.
        adapter.setOnLoadMoreListener(() -> loadPosts(page + 1), list);
        loadPosts(1);
    }

    private void loadPosts(final int requestPage) {
        ServerApi.getSquareDynamics(this, "latest", requestPage, 0F, 0F, topicId, new ServerApi.ResultCallback<SquareDynamicData>() {
            @Override
            public void onSuccess(SquareDynamicData data) {
                // The callback can arrive after the screen has closed, so updating the list then
                // is skipped.
                if (isFinishing()) return;
                List<SquareDynamicData.ResultDataBean.PostsBean> result = data.getResultData().getPosts();
                page = requestPage;
                // Page 1 replaces the whole list, while later pages append to it.
                if (requestPage == 1) posts.clear();
                if (result != null) posts.addAll(result);
                adapter.setNewData(posts);
                // A null or empty page ends paging. Any non-empty page keeps load-more armed, even
                // one shorter than a full page.
                if (result == null || result.isEmpty()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                if (isFinishing()) return;
                // Marks the load as failed so the adapter can offer a retry; the posts already
                // shown are kept.
                adapter.loadMoreFail();
                ToastUtils.show(errorMessage);
            }
        });
    }
}
