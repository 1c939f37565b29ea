/*
 * Lists every recommended topic from one request with no paging, and opens a tapped topic through
 * HotTopicActivity.openTopic, so both lists start the topic screen with the same extras. The
 * RecyclerView is the whole content view, and its adapter shows the topics list that the success
 * callback refills.
 */
package com.jalrino.talk.ui.square.topic.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.square.topic.adapter.RecommonTopicAdapter;
import com.jalrino.talk.ui.square.topic.bean.HotTopicData;

import java.util.ArrayList;
import java.util.List;

/** All recommended topics ("查看更多" under the square home's recommended topics); a row opens the topic. */
public class RecommonTopicActivity extends AppCompatActivity {
    private final List<HotTopicData.ResultDataBean.ListBean> topics = new ArrayList<>();
    private RecommonTopicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("推荐话题");
        RecyclerView list = new RecyclerView(this);
        // No toolbar is added here; the list alone fills the window.
        setContentView(list);
        adapter = new RecommonTopicAdapter(R.layout.moments_item_recommend_topic, topics);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // position indexes topics, which the adapter shares, so the tapped row and the topic
        // match.
        adapter.setOnItemClickListener((a, view, position) -> HotTopicActivity.openTopic(this, topics.get(position)));
        ApiUtils.getRecommendTopics(this, new ApiUtils.ResultCallback<HotTopicData>() {
            @Override
            public void onSuccess(HotTopicData data) {
                // Replies that arrive while the screen is closing are ignored.
                if (isFinishing()) return;
                // Cleared before refilling, so a reply with a null list leaves the screen empty
                // instead of showing old rows.
                topics.clear();
                if (data.getResultData().getList() != null) topics.addAll(data.getResultData().getList());
                adapter.setNewData(topics);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isFinishing()) ToastUtils.show(msg);
            }
        });
    }
}
