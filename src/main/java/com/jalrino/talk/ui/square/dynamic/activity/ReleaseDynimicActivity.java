/*
 * Builds a composer screen in code with a text field, a topic line, an add-topic button and a
 * publish button. The activity owns the topics list: the picker dialog gets a copy, and its result
 * comes back through setTopicData, which replaces the list and redraws the topic line. Publishing
 * sends the trimmed text plus the topic names as a JSON array. Only after the server accepts the
 * post does rememberTopics merge the picks into the saved "history_topic" list.
 */
package com.jalrino.talk.ui.square.dynamic.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.square.bean.SquareDynamicData;
import com.jalrino.talk.ui.square.dynamic.fragment.AddTopicDialogFragment;
import com.jalrino.talk.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a square post: its text and up to three topics picked in AddTopicDialogFragment (which
 * hands them back through setTopicData), then publishes it. Published topics go to the front of
 * the picker's "history_topic" list.
 */
public class ReleaseDynimicActivity extends AppCompatActivity {
    /**
     * Caps how many older history entries are kept; the topics just published always go in first,
     * even if there are more than this.
     */
    private static final int MAX_HISTORY = 10;

    /**
     * Owned here; the picker only ever sees a copy, so it changes nothing until setTopicData is
     * called.
     */
    private final ArrayList<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> topics = new ArrayList<>();
    private EditText contentView;
    private TextView topicsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("发布动态");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitle(getTitle());
        toolbar.setNavigationIcon(R.drawable.ic_im_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        root.addView(toolbar);
        contentView = new EditText(this);
        contentView.setId(R.id.sq_content);
        contentView.setHint("分享新鲜事...");
        contentView.setMinLines(4);
        root.addView(contentView);
        topicsView = new TextView(this);
        topicsView.setId(R.id.sq_topics);
        topicsView.setPadding(0, 16, 0, 16);
        root.addView(topicsView);
        Button addTopic = new Button(this);
        addTopic.setText("#添加话题");
        // A copy is passed, so edits made in the dialog cannot alter this list behind the
        // activity's back.
        addTopic.setOnClickListener(v -> AddTopicDialogFragment.newInstance(new ArrayList<>(topics))
                .show(getSupportFragmentManager(), AddTopicDialogFragment.TAG));
        root.addView(addTopic);
        Button publish = new Button(this);
        publish.setText("发布");
        publish.setOnClickListener(v -> publish());
        root.addView(publish);
        setContentView(root);
        // Called once at start so the topic line matches the list, which is empty here.
        showTopics();
    }

    /** The topics chosen in AddTopicDialogFragment replace the current ones. */
    public void setTopicData(List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> data) {
        // The data list is read after this clear, so it must be a different list from topics, as
        // the copy given to the dialog is.
        topics.clear();
        topics.addAll(data);
        showTopics();
    }

    private void showTopics() {
        StringBuilder text = new StringBuilder();
        for (SquareDynamicData.ResultDataBean.PostsBean.TopicsBean topic : topics) {
            text.append('#').append(topic.getName()).append("# ");
        }
        // Example: topics A and B produce "#A# #B# ", and trim drops the trailing space to give
        // "#A# #B#".
        topicsView.setText(text.toString().trim());
    }

    private void publish() {
        final String message = contentView.getText().toString().trim();
        // The text was trimmed first, so input made only of spaces is rejected too.
        if (TextUtils.isEmpty(message)) {
            ToastUtils.show("请输入内容");
            return;
        }
        List<String> names = new ArrayList<>();
        for (SquareDynamicData.ResultDataBean.PostsBean.TopicsBean topic : topics) {
            names.add(topic.getName());
        }
        // The names are sent as one JSON string, such as ["A","B"], or "[]" when no topic is
        // picked.
        ServerApi.publishDynamic(this, message, new Gson().toJson(names), 0F, 0F, "", "", new ServerApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (isFinishing()) return;
                // History is saved only once the post succeeds, so a failed publish leaves the
                // saved list untouched.
                rememberTopics();
                ToastUtils.show("发布成功");
                finish();
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                if (!isFinishing()) ToastUtils.show(errorMessage);
            }
        });
    }

    private void rememberTopics() {
        // The new history starts with the current picks in their order, followed by older entries.
        List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> history = new ArrayList<>(topics);
        List<SquareDynamicData.ResultDataBean.PostsBean.TopicsBean> old =
                PrefsUtils.getDataList(this, "history_topic", SquareDynamicData.ResultDataBean.PostsBean.TopicsBean.class);
        if (old != null) {
            for (SquareDynamicData.ResultDataBean.PostsBean.TopicsBean topic : old) {
                boolean same = false;
                for (SquareDynamicData.ResultDataBean.PostsBean.TopicsBean picked : topics) {
                    // TextUtils.equals treats two null names as equal and never throws on a null
                    // name.
                    if (TextUtils.equals(picked.getName(), topic.getName())) {
                        same = true;
                        break;
                    }
                }
                // Example: with 3 picks and 12 stored entries, one of which repeats a pick, the 3
                // picks are followed by 7 old entries, for 10 in total.
                if (!same && history.size() < MAX_HISTORY) history.add(topic);
            }
        }
        // Overwrites the whole stored list with the merged one.
        PrefsUtils.saveDataList(this, "history_topic", history);
    }
}
