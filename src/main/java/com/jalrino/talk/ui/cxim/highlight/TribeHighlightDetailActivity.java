/*
 * Shows one tribe highlight article, picked by tribe id and numeric id, with its paged comments;
 * members can post and delete comments, and managers can edit or withdraw the article. Each resume
 * reloads the article through HighlightRequest.requestWithRetry. A successful response is parsed
 * with Gson, checked against the requested id and tid, and rendered, and rendering starts the
 * first comment page. A generation counter shared by every async callback drops responses from an
 * earlier load or from a destroyed activity. The unsent comment text and its retry request id
 * survive reloads and saved state, but only while the same session and article still apply.
 */
package com.jalrino.talk.ui.cxim.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class TribeHighlightDetailActivity extends BaseActivity {
    private String tid;
    private int id;
    private LinearLayout container;
    LinearLayout comments;
    private Button more;
    private EditText input;
    private Button send;
    /**
     * Paging cursor sent as before_id. It is empty for the first page; after each page it holds
     * next_before_id, or empty when the server reports no further page.
     */
    private String cursor = "";
    /**
     * Ids of comments already shown, used to skip repeats when pages overlap; cleared on every
     * render.
     */
    private final Set<String> commentIds = new HashSet<>();
    // Bumped on every reload and on destroy; callbacks from an older generation are ignored.
    int generation;
    /**
     * Stops overlapping page requests from the load button and the automatic first load.
     */
    private boolean commentsLoading;
    /**
     * Holds the saved state from onCreate until initView has read tid and id; it is then cleared
     * so the draft is restored only once.
     */
    private Bundle restored;
    /**
     * Replaced on every load; all requests of that load share it, and its validity decides whether
     * the draft is kept or saved.
     */
    private HighlightRequest.SessionSnapshot scope;
    /**
     * Keeps the request id of the last submitted comment, so an uncertain post can be resent with
     * the same id.
     */
    private ArticleContentState commentRetry = new ArticleContentState();
    /**
     * Composer text kept across the full view rebuild that every load performs.
     */
    private String commentDraft = "";

    public static void startAction(Context context, String tid, int id) {
        Intent intent = new Intent(context, TribeHighlightDetailActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("id", id);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_highlight_article;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        setToolBar((MyToolbar) findViewById(R.id.myToolbar), new ToolBarOptions());
        tid = getIntent().getStringExtra("tid");
        id = getIntent().getIntExtra("id", 0);
        container = findViewById(R.id.highlightArticleContainer);
        // Must run after tid and id are read, because the saved draft is accepted only if they
        // match the saved keys.
        restoreCommentDraft(restored);
        restored = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so that initView, if the base class calls it from there,
        // already sees the bundle.
        restored = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Bumping the counter makes the captured generation of every pending callback stale, so
        // late responses touch no views.
        generation++;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // container is null until initView has run. After that, every return to the screen
        // reloads, for example coming back from the editor.
        if (container != null) load();
    }

    private void load() {
        // Typed text is saved before the composer is thrown away, and input is cleared so nothing
        // reads the old EditText.
        rememberCommentDraft();
        input = null;
        // The local copy is what the callbacks compare against the field; any later load or
        // destroy makes them return early.
        final int generation = ++this.generation;
        scope = new HighlightRequest.SessionSnapshot();
        container.removeAllViews();
        HighlightViewFactory.addText(container, "正在加载精华…", 16);
        HighlightRequest.requestWithRetry(this, scope, "detail",
                HighlightRequest.buildRequestParams(tid, id), new HighlightRequest.HighlightCallback() {
                    public void onSuccess(JSONObject response) {
                        if (generation != TribeHighlightDetailActivity.this.generation) return;
                        try {
                            HighlightArticle article = new Gson().fromJson(response.toJSONString(), HighlightArticle.class);
                            // A response for another article is treated like unparsable JSON: the
                            // catch shows the error text with a reload button.
                            if (article == null || article.id != id || !Objects.equals(tid, article.tid))
                                throw new IllegalArgumentException();
                            render(article);
                        } catch (Exception ignored) {
                            failure("正文格式无效，请刷新后重试");
                        }
                    }

                    public void onFailure(String message) {
                        if (generation == TribeHighlightDetailActivity.this.generation) failure(message);
                    }
                });
    }

    private void failure(String message) {
        container.removeAllViews();
        HighlightViewFactory.addText(container, message, 16);
        // The reload button calls load again, which starts a new generation.
        HighlightViewFactory.addButton(container, "重新加载", this::load);
    }

    private void render(HighlightArticle article) {
        // A withdrawn article (status 0) renders no blocks and only shows the withdrawn title and
        // notice.
        List blocks = article.status == 0 ? Collections.emptyList() : article.getBlocks();
        container.removeAllViews();
        HighlightViewFactory.addBoldText(container, article.status == 0 ? "已下架" : (article.title == null || article.title.trim().isEmpty() ? "部落精华" : article.title), 22);
        if (article.status == 0) {
            // Comments can't be posted on a withdrawn article, so the draft and retry id are
            // dropped.
            commentDraft = "";
            commentRetry = new ArticleContentState();
            input = null;
            HighlightViewFactory.addText(container, "这篇精华已下架", 16);
            return;
        }
        // The byline uses updated_at when present, otherwise createtime, otherwise nothing.
        HighlightViewFactory.addHintText(container, "来自本部落 · " + (article.sender_name == null ? "" : article.sender_name)
                + "  " + (article.updated_at == null ? (article.createtime == null ? "" : article.createtime) : article.updated_at));
        if (article.intro != null && !article.intro.isEmpty())
            HighlightViewFactory.addText(container, article.intro, 16).setTextColor(getResources().getColor(R.color.im_text_secondary));
        HighlightArticleRenderer.renderArticle(this, container, blocks, tid);
        LinearLayout actions = HighlightViewFactory.addRow(container);
        HighlightViewFactory.addIconButton(actions, R.drawable.ic_im_highlight_share, "分享到本部落",
                () -> HighlightShareHelper.shareCard(this, tid, id));
        if (article.can_manage) {
            HighlightViewFactory.addIconButton(actions, R.drawable.ic_im_highlight_edit, "编辑图文",
                    () -> TribeHighlightEditorActivity.startAction(this, tid, id));
            HighlightViewFactory.addIconButton(actions, R.drawable.ic_im_highlight_withdraw, "下架精华", () ->
                    new AlertDialog.Builder(this)
                            .setTitle("下架这篇精华？")
                            .setMessage("下架后成员无法阅读、评论或分享，关联聊天置顶将失效。")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("下架", (d, w) -> withdraw())
                            .show());
        }
        HighlightViewFactory.addBoldText(container, "部落评论", 18);
        if (article.can_comment) {
            LinearLayout composer = HighlightViewFactory.addCard(container);
            // Prefilled with commentDraft, so text typed before a reload reappears.
            input = HighlightViewFactory.addEditText(composer, "发表评论（最多1000字）", commentDraft, 2000);
            input.setHint("聊聊你的想法…");
            input.setMinLines(2);
            LinearLayout actionRow = HighlightViewFactory.addRow(composer);
            HighlightViewFactory.addIconButton(actionRow, R.drawable.ic_im_highlight_emoji, "基础表情", () -> EmojiTextHelper.showEmojiPicker(this, input));
            send = HighlightViewFactory.addButton(actionRow, "发表评论", this::postComment);
            HighlightViewFactory.styleButton(send);
        }
        comments = new LinearLayout(this);
        comments.setOrientation(LinearLayout.VERTICAL);
        container.addView(comments);
        // Paging restarts from the first page on every render.
        cursor = "";
        commentIds.clear();
        commentsLoading = false;
        // The lambda reads the generation field at click time, so a click always belongs to the
        // load that is current then.
        more = HighlightViewFactory.addButton(container, "加载评论", () -> loadComments(generation));
        loadComments(generation);
    }

    private void loadComments(int generation) {
        // A second call while a page is in flight is ignored. The flag is cleared only by a
        // current-generation callback or by the next render.
        if (commentsLoading) return;
        commentsLoading = true;
        more.setEnabled(false);
        more.setText("正在加载…");
        JSONObject params = HighlightRequest.buildRequestParams(tid, id);
        params.put("limit", 20);
        // For example, the first call has an empty cursor and sends no before_id. If that reply
        // gives next_before_id "c20", the next call sends before_id "c20".
        if (!cursor.isEmpty()) params.put("before_id", cursor);
        HighlightRequest.requestWithRetry(this, scope, "comments", params, new HighlightRequest.HighlightCallback() {
            public void onSuccess(JSONObject response) {
                if (generation != TribeHighlightDetailActivity.this.generation) return;
                commentsLoading = false;
                JSONArray list = response.getJSONArray("items");
                if (list != null) for (int i = 0; i < list.size(); i++) {
                    HighlightArticle.Comment item = new Gson().fromJson(list.getJSONObject(i).toJSONString(), HighlightArticle.Comment.class);
                    // Items without an id are skipped, and add returns false for an id already
                    // shown, so each comment renders once.
                    if (item.id != null && commentIds.add(item.id)) renderComment(item);
                }
                cursor = response.getString("next_before_id");
                if (cursor == null) cursor = "";
                more.setEnabled(true);
                more.setText("加载更多评论");
                // The button is hidden once the server returns no next cursor.
                more.setVisibility(cursor.isEmpty() ? View.GONE : View.VISIBLE);
                // The empty-state hint appears only when no comment has been shown on any page so
                // far.
                if (commentIds.isEmpty()) HighlightViewFactory.addHintText(comments, "还没有评论，写下第一条想法吧");
            }

            public void onFailure(String message) {
                if (generation != TribeHighlightDetailActivity.this.generation) return;
                commentsLoading = false;
                more.setEnabled(true);
                more.setText("重试加载评论");
                ToastUtils.show(message);
            }
        });
    }

    private void renderComment(HighlightArticle.Comment item) {
        // Captured when the row is built, so a delete reply arriving after a reload is ignored.
        int generation = this.generation;
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, HighlightViewFactory.dp(this, 12), 0, HighlightViewFactory.dp(this, 12));
        comments.addView(row);
        ImageView avatar = new ImageView(this);
        avatar.setContentDescription(item.author_name == null ? "成员头像" : item.author_name + "的头像");
        row.addView(avatar, new LinearLayout.LayoutParams(HighlightViewFactory.dp(this, 36), HighlightViewFactory.dp(this, 36)));
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only URLs that pass isHttpsUrl are loaded; any other value is replaced by null.
        Glide.with(avatar).load(HighlightArticle.isHttpsUrl(item.author_avatar) ? item.author_avatar : null)
                .placeholder(R.mipmap.icon_head).error(R.mipmap.icon_head).circleCrop().into(avatar);
        LinearLayout text = new LinearLayout(this);
        text.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textParams.leftMargin = HighlightViewFactory.dp(this, 12);
        row.addView(text, textParams);
        HighlightViewFactory.addHintText(text, (item.author_name == null ? "成员" : item.author_name) + "  " + (item.createtime == null ? "" : item.createtime));
        EmojiTextHelper.setEmojiText(HighlightViewFactory.addText(text, item.content, 16), item.content);
        if (item.can_delete) {
            HighlightViewFactory.addIconButton(text, R.drawable.ic_im_trash, "删除评论", () ->
                    new AlertDialog.Builder(this)
                            .setTitle("删除这条评论？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("删除", (d, w) -> {
                                JSONObject deleteParams = HighlightRequest.buildRequestParams(tid, id);
                                deleteParams.put("comment_id", item.id);
                                HighlightRequest.requestWithRetry(this, scope, "comment_delete", deleteParams, new CommentDeleteCallback(this, generation, row));
                            })
                            .show());
        }
    }

    private void postComment() {
        int generation = this.generation;
        String content = input.getText().toString();
        try {
            // A failed check throws IllegalArgumentException; its message is shown on the field
            // and nothing is sent.
            HighlightArticle.validateComment(content);
        } catch (IllegalArgumentException e) {
            input.setError(e.getMessage());
            return;
        }
        JSONObject params = HighlightRequest.buildRequestParams(tid, id);
        params.put("content", content);
        // The request id is held locally so that the success callback can tell whether a newer
        // post has replaced it.
        String submittedRequestId = commentRetry.refreshToken(content);
        params.put("request_id", submittedRequestId);
        // Recorded so the text survives a reload that happens while the post is pending.
        commentDraft = content;
        send.setEnabled(false);
        send.setText("正在发表…");
        HighlightRequest.requestWithRetry(this, scope, "comment", params, new HighlightRequest.HighlightCallback() {
            public void onSuccess(JSONObject response) {
                // Retry state is reset only if no newer post replaced the token. The draft and the
                // field are cleared only if they still hold the posted text, so text typed
                // meanwhile is kept.
                if (submittedRequestId.equals(commentRetry.getContentToken())) {
                    commentRetry = new ArticleContentState();
                    if (content.equals(commentDraft)) commentDraft = "";
                    if (input != null && content.equals(input.getText().toString())) input.setText("");
                }
                // Success reloads the whole page so the new comment shows, unless a newer load or
                // destroy has happened.
                if (generation == TribeHighlightDetailActivity.this.generation) load();
            }

            public void onFailure(String message) {
                if (generation != TribeHighlightDetailActivity.this.generation) return;
                send.setEnabled(true);
                send.setText("发表评论");
                ToastUtils.show(message);
            }

            // The comment may have reached the server; keep the request id so a retry reuses it.
            public void onUncertainFailure(String message) {
                // The id is kept first; onFailure then restores the button only for the current
                // generation.
                commentRetry.keepRequestId(submittedRequestId);
                onFailure(message);
            }
        });
    }

    private void rememberCommentDraft() {
        // If the last load's session is no longer valid, the draft and retry id are discarded
        // instead of being carried into the new load.
        if (scope != null && !scope.isValid(this)) {
            commentDraft = "";
            commentRetry = new ArticleContentState();
        } else if (input != null) commentDraft = input.getText().toString();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveCommentDraft(outState);
    }

    private void restoreCommentDraft(Bundle inState) {
        // Restores only when the saved tid, article id, user id and token generation all match the
        // current ones; any mismatch leaves the draft empty.
        if (inState == null || !Objects.equals(tid, inState.getString("comment_tid"))
                || id != inState.getInt("comment_article")
                || !Objects.equals(AppPrefs.getUserId(), inState.getString("comment_uid"))
                || !Objects.equals(AppPrefs.getUserTokenGeneration(), inState.getString("comment_session"))) return;
        String draft = inState.getString("comment_draft");
        commentDraft = draft == null ? "" : draft;
        commentRetry.setArticleKeys(inState.getString("comment_retry_payload"), inState.getString("comment_retry_id"));
    }

    private void saveCommentDraft(Bundle outState) {
        rememberCommentDraft();
        // Without a valid session nothing is written, so a later restore finds no keys and does
        // nothing.
        if (scope == null || !scope.isValid(this)) return;
        outState.putString("comment_uid", scope.cxUserId);
        outState.putString("comment_session", AppPrefs.getUserTokenGeneration());
        outState.putString("comment_tid", tid);
        outState.putInt("comment_article", id);
        outState.putString("comment_draft", commentDraft);
        outState.putString("comment_retry_payload", commentRetry.getArticleKey());
        outState.putString("comment_retry_id", commentRetry.getContentToken());
    }

    private void withdraw() {
        int generation = this.generation;
        HighlightRequest.requestWithRetry(this, scope, "cancel",
                HighlightRequest.buildRequestParams(tid, id), new HighlightRequest.HighlightCallback() {
                    public void onSuccess(JSONObject response) {
                        // A successful withdraw reloads, and the article then renders in its
                        // withdrawn state.
                        if (generation == TribeHighlightDetailActivity.this.generation) load();
                    }

                    public void onFailure(String message) {
                        if (generation != TribeHighlightDetailActivity.this.generation) return;
                        ToastUtils.show(message);
                        // The page reloads even after a failure, so it shows the article's current
                        // status from the server.
                        load();
                    }
                });
    }
}
