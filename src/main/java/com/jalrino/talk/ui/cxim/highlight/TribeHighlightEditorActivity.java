/*
 * Lets a tribe manager write a new highlight article, or edit an existing one, as an ordered list
 * of text and image blocks, then publish or save it through HighlightRequest. loadEditor either
 * checks permission or fetches the article. build lays out the form and can reapply a draft saved
 * in onSaveInstanceState, and renderBlocks redraws the block cards whenever the blocks list
 * changes. Picked images are prepared and uploaded one at a time by uploadNext, and they join the
 * article only when the whole batch succeeds. The loaded, busy and uploading flags and the session
 * scope gate every edit through editable(), and the generation counter makes late callbacks from a
 * destroyed instance return early.
 */
package com.jalrino.talk.ui.cxim.highlight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.account.ApiClient;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.friendscircle.utils.MediaPreparer;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.management.ManagementHelper;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.glide.GlideEngine;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Editor for publishing or editing a tribe highlight article made of text and image blocks. */
public class TribeHighlightEditorActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to recognise the gallery picker's result.
     */
    private static final int PICK = 9384;
    /**
     * Static, so every instance of the editor shares these two worker threads; only the LEGACY
     * upload path uses them.
     */
    private static final ExecutorService UPLOAD = Executors.newFixedThreadPool(2);

    private String tid;
    private int id;
    private int revision;
    private int sortOrder;
    /**
     * Session snapshot taken in initView. isValid is checked before nearly every step and in late
     * callbacks, and onResume closes the screen once the session turns invalid.
     */
    private HighlightRequest.SessionSnapshot scope;
    private EditText title;
    private EditText intro;
    /**
     * The article body in reading order. Text editors change their blocks in place, and
     * renderBlocks must be called after any add, remove or reorder.
     */
    private final List<HighlightArticle.Block> blocks = new ArrayList<>();
    /**
     * Prepared local image files owned by this editor; onDestroy deletes them unless the activity
     * is only being recreated for a configuration change.
     */
    private final java.util.Set<String> privateDraftFiles = new java.util.HashSet<>();
    private LinearLayout blocksView;
    /**
     * Saved state from onCreate. build reads it once and then sets it to null.
     */
    private Bundle restored;
    private Button submit;
    /**
     * loaded becomes true at the end of build; busy covers a publish or save request; uploading
     * covers an image batch.
     */
    private boolean loaded, busy, uploading;
    private ImageButton addImage;
    private LinearLayout container;
    /**
     * Each upload chain captures this value and compares it on every callback; onDestroy
     * increments it so callbacks still in flight return without touching the views.
     */
    private int generation;
    /**
     * Elapsed-realtime limit passed to HighlightImageLoader for MANAGED images, set two minutes
     * ahead when a batch starts.
     */
    private long imageDeadline;
    /**
     * Sent as draft_id when publishing a new article; kept across recreation through the saved
     * state.
     */
    private String nativeDraftId = java.util.UUID.randomUUID().toString();
    /**
     * Holds the request token and prepared payload of the last publish attempt, so a retry after
     * recreation can send the same values again.
     */
    private final ArticleContentState publishRetry = new ArticleContentState();
    private long editorLoadStarted;

    /**
     * Opens the editor for a tribe; articleId 0 means a new article, and a positive id means
     * editing that article.
     */
    public static void startAction(Context context, String tid, int articleId) {
        Intent intent = new Intent(context, TribeHighlightEditorActivity.class);
        intent.putExtra("tid", tid).putExtra("id", articleId);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application context.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void initPresenter() {}

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_highlight_article;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Kept so restorePickerState and build can read the earlier draft and picker state once
        // the views exist.
        restored = bundle;
        super.onCreate(bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while the session is invalid, so a recreated screen never restores a
        // draft for another account.
        if (scope == null || !scope.isValid(this)) return;
        // Before the form loads there is no live draft, so the earlier saved state is carried
        // forward; without this, a second recreation during loading would lose it.
        if (!loaded && restored != null) outState.putAll(restored);
        // Picker origin is saved even before loading, because the gallery result can arrive after
        // recreation and must be matched against the same user, session, tribe and article.
        outState.putString("picker_uid", pickerUid);
        outState.putString("picker_account", pickerAccount);
        outState.putString("picker_session", pickerSession);
        outState.putString("picker_tid", pickerTid);
        outState.putInt("picker_id", pickerArticleId);
        outState.putBoolean("picker_pending", pickerPending);
        outState.putParcelableArrayList("picker_selection", pendingSelection);
        // The draft fields below can only be read once build has created the title and intro
        // fields.
        if (!loaded) return;
        outState.putString("draft_uid", scope.cxUserId);
        outState.putString("draft_account", scope.cxUsername);
        outState.putString("draft_tid", tid);
        outState.putInt("draft_id", id);
        // The token generation is stored with the draft, and draftMatches refuses the draft if it
        // has changed since.
        outState.putString("draft_session", AppPrefs.getUserTokenGeneration());
        outState.putString("draft_body", HighlightArticle.serializeBlocks(blocks));
        outState.putString("draft_title", title.getText().toString());
        outState.putString("draft_intro", intro.getText().toString());
        outState.putInt("draft_revision", revision);
        outState.putInt("draft_sort", sortOrder);
        // Maps each image block's assetId to its local file, but only for files that
        // HighlightImageLoader recognises as circle media files, so build can reattach them.
        android.os.Bundle privatePaths = new android.os.Bundle();
        for (HighlightArticle.Block block : blocks) {
            if (block.isValidImage() && HighlightImageLoader.isCircleMediaFile(this, block.localPath)) {
                privatePaths.putString(block.assetId, block.localPath);
            }
        }
        outState.putBundle("private_draft_paths", privatePaths);
        outState.putString("prepared_payload", publishRetry.getContent());
        outState.putString("native_draft_id", nativeDraftId);
        // retry_payload holds the article key and retry_id holds the content token; build passes
        // them back to setArticleKeys in that same order.
        outState.putString("retry_payload", publishRetry.getArticleKey());
        outState.putString("retry_id", publishRetry.getContentToken());
    }

    @Override
    public void initView() {
        MyToolbar bar = findViewById(R.id.myToolbar);
        setToolBar(bar, new ToolBarOptions(), view -> onBackPressed());
        // Intent extras; id defaults to 0 when absent, which selects the new-article path.
        tid = getIntent().getStringExtra("tid");
        id = getIntent().getIntExtra("id", 0);
        scope = new HighlightRequest.SessionSnapshot();
        // Must run before loadEditor so any pending selection is in place for drainSelectedMedia
        // at the end of build.
        restorePickerState();
        container = findViewById(R.id.highlightArticleContainer);
        ((TextView) findViewById(R.id.title)).setText(
                id == 0 ? "\u53d1\u5e03\u7cbe\u534e" : "\u7f16\u8f91\u7cbe\u534e");
        loadEditor();
    }

    /**
     * Shows a loading line, then either fetches the article (id > 0) or confirms management rights
     * for a new one (id 0). Both paths end in build on success, and in loadFailure or deny
     * otherwise. It is also the reload action from loadFailure, which is why it clears the
     * container and blocks first.
     */
    private void loadEditor() {
        if (!scope.isValid(this)) return;
        editorLoadStarted = PerformanceLog.now();
        container.removeAllViews();
        blocks.clear();
        if (id > 0) {
            HighlightViewFactory.addText(container,
                    "\u6b63\u5728\u52a0\u8f7d\u7cbe\u534e\u2026", 16);
            HighlightRequest.requestWithRetry(this, scope, "detail",
                    HighlightRequest.buildRequestParams(tid, id), new HighlightRequest.HighlightCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        HighlightArticle article = new Gson().fromJson(data.toJSONString(),
                                HighlightArticle.class);
                        // Rejects a response for a different article or tribe. Any exception here,
                        // including a Gson parse error, shows the invalid-content toast and closes
                        // the screen.
                        if (article == null || article.id != id || !Objects.equals(tid, article.tid))
                            throw new IllegalArgumentException();
                        // Editing requires can_manage and a nonzero status; otherwise deny closes
                        // the screen.
                        if (!article.can_manage || article.status == 0) { deny(); return; }
                        // revision is sent back on save; sortOrder drives the pinned checkbox.
                        revision = article.revision;
                        sortOrder = article.sort_order;
                        blocks.addAll(article.getBlocks());
                        build(article.title, article.intro);
                    } catch (Exception ignored) {
                        ToastUtils.show("正文无效，无法编辑");
                        finish();
                    }
                }

                @Override
                public void onFailure(String message) { loadFailure(message); }
            });
        } else {
            HighlightViewFactory.addText(container,
                    "\u6b63\u5728\u786e\u8ba4\u7ba1\u7406\u6743\u9650\u2026", 16);
            // The callback may arrive off the main thread, so it is posted to the UI thread and
            // rechecks the session before touching views.
            ManagementRepository.getOrCreate(this).fetchGroupCapabilities(tid, (group, error) -> runOnUiThread(() -> {
                if (!scope.isValid(this)) return;
                if (error != null) loadFailure("\u6682\u65f6\u65e0\u6cd5\u786e\u8ba4\u6743\u9650\uff0c\u8bf7\u91cd\u8bd5");
                else if (!ManagementHelper.canManageMessages(group)) deny();
                else {
                    // A new article starts with one empty text block so the body is never empty.
                    blocks.add(HighlightArticle.Block.textBlock(""));
                    build("", "");
                }
            }));
        }
    }

    /**
     * Replaces the form with an error message and a reload button that calls loadEditor again.
     */
    private void loadFailure(String message) {
        container.removeAllViews();
        HighlightViewFactory.addBoldText(container,
                "\u6682\u65f6\u65e0\u6cd5\u6253\u5f00\u7f16\u8f91", 20);
        HighlightViewFactory.addHintText(container, message);
        HighlightViewFactory.addButton(container,
                "\u91cd\u65b0\u52a0\u8f7d", this::loadEditor);
    }

    private void deny() {
        ToastUtils.show("当前没有精华管理权限");
        finish();
    }

    /**
     * Lays out the whole form from headline and lead, unless a matching saved draft replaces them
     * along with the blocks, revision and sort order. It sets loaded at the end and then drains
     * any image selection that arrived before loading finished.
     */
    private void build(String headline, String lead) {
        long renderStarted = PerformanceLog.now();
        if (restored != null) {
            // A saved draft is applied only if the user, account, token generation, tribe and
            // article id all match; otherwise it is discarded.
            if (draftMatches(restored)) {
                String draftId = restored.getString("native_draft_id");
                if (draftId != null) try {
                    // Parsing through UUID keeps the fresh random id when the saved value is not a
                    // valid UUID.
                    nativeDraftId = java.util.UUID.fromString(draftId).toString();
                } catch (IllegalArgumentException ignored) {}
                // If parseBlocks throws, the blocks from the server, or the new-article default,
                // stay in place.
                try {
                    java.util.List<HighlightArticle.Block> oldBlocks =
                            HighlightArticle.parseBlocks(restored.getString("draft_body"));
                    blocks.clear();
                    blocks.addAll(oldBlocks);
                    headline = restored.getString("draft_title", "");
                    lead = restored.getString("draft_intro", "");
                    revision = restored.getInt("draft_revision", revision);
                    sortOrder = restored.getInt("draft_sort", sortOrder);
                    publishRetry.setArticleKeys(restored.getString("retry_payload"),
                            restored.getString("retry_id"));
                    publishRetry.setContent(publishRetry.getContentToken(),
                            restored.getString("prepared_payload"));
                    // A local path is reattached only if it is still a circle media file that
                    // exists, and those files are then tracked for deletion in onDestroy.
                    android.os.Bundle paths = restored.getBundle("private_draft_paths");
                    if (paths != null) for (HighlightArticle.Block block : blocks) {
                        if (!block.isValidImage()) continue;
                        String path = paths.getString(block.assetId);
                        if (HighlightImageLoader.isCircleMediaFile(this, path)
                                && new java.io.File(path).isFile()) {
                            block.localPath = path;
                            privateDraftFiles.add(path);
                        }
                    }
                } catch (Exception ignored) {}
            }
            // Cleared so the saved draft is applied at most once.
            restored = null;
        }
        container.removeAllViews();
        ((TextView) findViewById(R.id.title)).setText(
                id == 0 ? "\u53d1\u5e03\u7cbe\u534e" : "\u7f16\u8f91\u7cbe\u534e");
        LinearLayout card = HighlightViewFactory.addCard(container);
        // The last argument is a length limit passed to the view factory; validate checks the
        // content rules for title and intro again.
        title = HighlightViewFactory.addEditText(card,
                "\u6807\u9898\uff081\u81f380\u5b57\uff09", headline, 160);
        intro = HighlightViewFactory.addEditText(card,
                "\u5bfc\u8bed\uff08\u9009\u586b\uff0c\u6700\u591a500\u5b57\uff09", lead, 1000);
        title.setHint("为精华写一个清楚的标题");
        intro.setHint("用一两句话介绍这篇精华");
        intro.setMinLines(2);
        HighlightViewFactory.addBoldText(container,
                "\u56fe\u6587\u6b63\u6587", 18);
        HighlightViewFactory.addHintText(container,
                "\u6700\u591a40\u6bb5 / 9\u5f20\u56fe\u7247 \u00b7 \u4f7f\u7528\u4e0a\u79fb\u3001\u4e0b\u79fb\u8c03\u6574\u9605\u8bfb\u987a\u5e8f");
        blocksView = new LinearLayout(this);
        blocksView.setOrientation(LinearLayout.VERTICAL);
        container.addView(blocksView);
        renderBlocks();
        LinearLayout actions = HighlightViewFactory.addRow(container);
        HighlightViewFactory.addIconButton(actions,
                R.drawable.ic_im_highlight_text, "\u6dfb\u52a0\u6587\u5b57", () -> {
            // New text blocks are refused once there are 40 blocks in total, images included.
            if (!editable()) return;
            if (blocks.size() >= 40) ToastUtils.show("最多40段");
            else {
                blocks.add(HighlightArticle.Block.textBlock(""));
                renderBlocks();
            }
        });
        // Kept so the image upload flow can disable this button and change its description while a
        // batch runs.
        addImage = HighlightViewFactory.addIconButton(actions,
                R.drawable.ic_im_image, "\u6dfb\u52a0\u56fe\u7247", this::pickImages);
        android.widget.CheckBox pinned = new android.widget.CheckBox(this);
        pinned.setText("优先展示");
        pinned.setTextColor(getResources().getColor(R.color.im_text_primary));
        pinned.setMinHeight(HighlightViewFactory.dp(this, 48));
        // Any positive sortOrder shows as pinned; checking the box sets 10000 and unchecking sets
        // 0, and save sends that value.
        pinned.setChecked(sortOrder > 0);
        pinned.setOnCheckedChangeListener((button, checked) -> sortOrder = checked ? 10000 : 0);
        // Only existing articles show the pinned option; new articles never send sort_order.
        if (id > 0) container.addView(pinned);
        HighlightViewFactory.addHintText(container,
                "预览可检查图文顺序，确认后再发表或保存。");
        LinearLayout submitRow =
                HighlightViewFactory.addRow(container);
        HighlightViewFactory.addIconButton(submitRow,
                R.drawable.ic_im_eye, "预览图文", this::preview);
        submit = HighlightViewFactory.addButton(submitRow,
                id == 0 ? "\u53d1\u8868\u7cbe\u534e" : "\u4fdd\u5b58\u4fee\u6539", this::save);
        HighlightViewFactory.stylePrimary(submit);
        // Set only after every field exists, because editable and onSaveInstanceState depend on
        // those fields.
        loaded = true;
        PerformanceLog.recordTrace("highlight.editor.render", renderStarted, blocks.size());
        PerformanceLog.recordTrace("highlight.editor.ready", editorLoadStarted, blocks.size());
        // Applies an image selection that came back while the form was still loading.
        drainSelectedMedia();
    }

    /**
     * Rebuilds every block card from blocks. Each card's buttons capture its 1-based index, so any
     * reorder, add or remove must be followed by a call here.
     */
    private void renderBlocks() {
        blocksView.removeAllViews();
        int paragraph = 0;
        for (HighlightArticle.Block block : blocks) {
            paragraph++;
            final int index = paragraph;
            LinearLayout card =
                    HighlightViewFactory.addCard(blocksView);
            // An array holder lets the code after the branch read the text editor, if one was
            // made, to add the emoji button.
            final EditText[] editor = new EditText[1];
            if ("text".equals(block.type)) {
                editor[0] = HighlightViewFactory.addEditText(card,
                        "\u7b2c" + index + "\u6bb5 \u00b7 \u6587\u5b57", block.text,
                        20000);
                editor[0].setTextSize(17f);
                // Turns emoji in the loaded text into spans before editing starts.
                EmojiTextHelper.replaceEmojiSpans(editor[0], editor[0].getText());
                editor[0].setMinLines(3);
                // Caps the combined length of all text blocks at 10000 code points.
                editor[0].setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
                    // Counts the code points of all other text blocks; this block's own stored
                    // text is skipped because dest already holds it.
                    int used = 0;
                    for (HighlightArticle.Block other : blocks) {
                        if (other != block && "text".equals(other.type)) {
                            if (other.text != null) used += HighlightArticle.codePointLength(other.text);
                        }
                    }
                    // output is the field's text with the replaced range taken out. Example: the
                    // other blocks use 9990 and output has 5, so 5 remain; pasting 8 code points
                    // keeps only the first 5.
                    String output = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
                    int remaining = Math.max(0, 10000 - used
                            - HighlightArticle.codePointLength(output));
                    int incoming = Character.codePointCount(source, start, end);
                    if (incoming <= remaining) return null;
                    // Cuts by code points rather than chars, so a surrogate pair is never split.
                    int safeEnd = Character.offsetByCodePoints(source, start, remaining);
                    return source.subSequence(start, safeEnd);
                }});
                editor[0].addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int st, int c, int a) {
                    }

                    public void onTextChanged(CharSequence s, int st, int b, int c) {
                        // Every change is written straight back into the block, so serializing and
                        // the length filter always see the current text.
                        block.text = s.toString();
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
            } else {
                HighlightViewFactory.addHintText(card,
                        "\u7b2c" + index + "\u6bb5 \u00b7 \u56fe\u7247");
                // Image blocks reuse the article renderer with a one-item list, so the editor
                // shows them as readers will see them.
                HighlightArticleRenderer.renderArticle(this, card,
                        java.util.Collections.singletonList(block), tid);
            }
            LinearLayout tools = HighlightViewFactory.addRow(card);
            if (editor[0] != null) {
                EditText target = editor[0];
                HighlightViewFactory.addIconButton(tools,
                        R.drawable.ic_im_highlight_emoji,
                        "\u7b2c" + index + "\u6bb5\u57fa\u7840\u8868\u60c5", () -> {
                    if (!editable()) return;
                    EmojiTextHelper.showEmojiPicker(this, target);
                });
            }
            // index is 1-based while move takes a 0-based position; the first card cannot move up
            // and the last cannot move down.
            HighlightViewFactory.addIconButton(tools,
                    R.drawable.ic_im_highlight_up, "\u4e0a\u79fb\u7b2c" + index + "\u6bb5",
                    () -> move(index - 1, -1)).setEnabled(index > 1);
            HighlightViewFactory.addIconButton(tools,
                    R.drawable.ic_im_highlight_down, "\u4e0b\u79fb\u7b2c" + index + "\u6bb5",
                    () -> move(index - 1, 1)).setEnabled(index < blocks.size());
            HighlightViewFactory.addIconButton(tools,
                    R.drawable.ic_im_trash, "\u79fb\u9664\u7b2c" + index + "\u6bb5", () -> {
                if (!editable()) return;
                new AlertDialog.Builder(this)
                        .setTitle("移除这一段？")
                        .setMessage("这段内容将从当前草稿移除。")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("移除", (d, w) -> {
                            // Checked again because an upload or save may have started while the
                            // dialog was open.
                            if (!editable()) return;
                            blocks.remove(block);
                            renderBlocks();
                        }).show();
            });
        }
    }

    /**
     * Swaps the block at index with its neighbour in direction delta (-1 for up, 1 for down); a
     * target outside the list is ignored.
     */
    private void move(int index, int delta) {
        if (!editable()) return;
        int target = index + delta;
        if (target >= 0 && target < blocks.size()) {
            Collections.swap(blocks, index, target);
            renderBlocks();
        }
    }

    /**
     * The single gate for every edit action: the form is loaded, no save is in flight, no image
     * batch is running and the session is still valid.
     */
    private boolean editable() {
        return loaded && !busy && !uploading && scope.isValid(this);
    }

    private int images() {
        int total = 0;
        for (HighlightArticle.Block block : blocks) if ("image".equals(block.type)) total++;
        return total;
    }

    private void pickImages() {
        if (!editable()) return;
        // Free slots are limited by both the image cap (9) and the block cap (40). Example: 7
        // images among 38 blocks gives min(2, 2) = 2.
        int slots = Math.min(9 - images(), 40 - blocks.size());
        if (slots <= 0) {
            ToastUtils.show("图片或段落已达上限");
            return;
        }
        // Records who opened the picker, so a result that returns after a sign-in change or for
        // another article is ignored.
        rememberPickerOrigin();
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isGif(true)
                .maxSelectNum(slots)
                .forResult(PICK);
    }

    private String pickerUid, pickerAccount, pickerSession, pickerTid;
    private int pickerArticleId;
    private boolean pickerPending;
    private java.util.ArrayList<LocalMedia> pendingSelection;

    /**
     * Snapshot of user, account, token generation, tribe and article at pick time; pickerPending
     * marks a request still waiting for its result.
     */
    private void rememberPickerOrigin() {
        pickerUid = scope.cxUserId;
        pickerAccount = scope.cxUsername;
        pickerSession = AppPrefs.getUserTokenGeneration();
        pickerTid = tid;
        pickerArticleId = id;
        pickerPending = true;
    }

    /**
     * True only while the session is valid and every recorded field still matches the current
     * screen.
     */
    private boolean pickerOriginCurrent() {
        return scope.isValid(this) && Objects.equals(pickerUid, scope.cxUserId)
                && Objects.equals(pickerAccount, scope.cxUsername)
                && Objects.equals(pickerSession, AppPrefs.getUserTokenGeneration())
                && Objects.equals(pickerTid, tid) && pickerArticleId == id;
    }

    private void restorePickerState() {
        if (restored == null) return;
        pickerUid = restored.getString("picker_uid");
        pickerAccount = restored.getString("picker_account");
        pickerSession = restored.getString("picker_session");
        pickerTid = restored.getString("picker_tid");
        // -1 never equals a real id or 0, so state saved without a picker never matches.
        pickerArticleId = restored.getInt("picker_id", -1);
        // The pending flag and selection are restored only for the same origin; otherwise both
        // keep their defaults.
        if (!pickerOriginCurrent()) return;
        pickerPending = restored.getBoolean("picker_pending");
        pendingSelection = restored.getParcelableArrayList("picker_selection");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK && pickerPending) {
            // Cleared before the result is checked, so each pick is handled at most once.
            pickerPending = false;
            if (resultCode == RESULT_OK && pickerOriginCurrent()) {
                java.util.List<LocalMedia> selected = PictureSelector.obtainMultipleResult(data);
                if (selected != null && !selected.isEmpty()) {
                    // Stored in pendingSelection so that, if the form is not loaded yet,
                    // drainSelectedMedia can still use it later from build.
                    pendingSelection = new java.util.ArrayList<>(selected);
                    drainSelectedMedia();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the session turns invalid, the content is cleared and the editor closes; the null
        // check covers a scope that initView has not yet set.
        if (scope != null && !scope.isValid(this)) {
            container.removeAllViews();
            blocks.clear();
            finish();
        }
    }

    /**
     * Takes the pending selection once and starts a sequential upload batch, disabling the image
     * and submit buttons until the batch ends.
     */
    private void drainSelectedMedia() {
        // Left pending, not consumed, until build sets loaded.
        if (!loaded || pendingSelection == null) return;
        java.util.ArrayList<LocalMedia> selected = pendingSelection;
        // Cleared before the checks, so a selection rejected below is dropped rather than tried
        // again.
        pendingSelection = null;
        if (!editable() || !pickerOriginCurrent()) return;
        if (selected.isEmpty()) return;
        // The limits are checked again because blocks may have changed since the picker opened.
        // Example: 7 images plus 3 selected makes 10, which is over 9, so nothing is added.
        if (selected.size() + images() > 9
                || selected.size() + blocks.size() > 40) {
            ToastUtils.show("所选图片超出限制");
            return;
        }
        uploading = true;
        HighlightViewFactory.setDescription(addImage,
                "正在上传图片…");
        addImage.setEnabled(false);
        submit.setEnabled(false);
        imageDeadline = SystemClock.elapsedRealtime() + 120_000L;
        // Fresh lists detach the chain from pendingSelection, and the current generation tags
        // every callback of this batch.
        uploadNext(new ArrayList<>(selected), 0, new ArrayList<>(), generation);
    }

    /**
     * Handles one media item per call and recurses with index + 1 from its callback, so items
     * finish in the order they were picked. Finished blocks collect in done and join blocks only
     * after the last item, so a failure adds none of the batch.
     */
    private void uploadNext(List<LocalMedia> selected, int index, List<HighlightArticle.Block> done,
                            int operation) {
        // A newer generation or an invalid session ends the chain quietly.
        if (operation != generation || !scope.isValid(this)) return;
        if (index >= selected.size()) {
            blocks.addAll(done); uploading = false;
            HighlightViewFactory.setDescription(addImage, "\u6dfb\u52a0\u56fe\u7247");
            addImage.setEnabled(true); submit.setEnabled(true); renderBlocks(); return;
        }
        MediaPreparer.prepare(this, selected.get(index), false,
                new ApiClient.ResultCallback<MediaPreparer.Result>() {
            @Override
            public void onSuccess(MediaPreparer.Result result) {
                if (operation != generation || !scope.isValid(TribeHighlightEditorActivity.this)) return;
                // The capability status picks the path: MANAGED keeps the file locally, LEGACY
                // uploads it, and any other status fails the batch.
                HighlightPublisher.queryCapabilities(TribeHighlightEditorActivity.this, scope,
                        status -> {
                    if (operation != generation || !scope.isValid(TribeHighlightEditorActivity.this)) {
                        // The prepared file is deleted when the chain is stale, since no block
                        // will own it.
                        HighlightImageLoader.deleteCircleMediaFile(TribeHighlightEditorActivity.this,
                                result.media.getUrl());
                        return;
                    }
                    if ("MANAGED".equals(status)) {
                        // Tracked at once, so onDestroy deletes the file even if loading it fails
                        // later.
                        privateDraftFiles.add(result.media.getUrl());
                        // The supplier lets the loader stop once the chain goes stale; every image
                        // in the batch shares the same imageDeadline.
                        HighlightImageLoader.loadImageBlock(TribeHighlightEditorActivity.this,
                                new java.io.File(result.media.getUrl()),
                                () -> operation == generation && scope.isValid(TribeHighlightEditorActivity.this),
                                imageDeadline,
                                (block, error) -> {
                                    if (error != null) {
                                        uploadFailed();
                                        return;
                                }
                                done.add(block);
                                uploadNext(selected, index + 1, done, operation);
                                });
                        return;
                    }
                    if (!"LEGACY".equals(status)) {
                        // For any other status the prepared file is removed and the batch fails.
                        HighlightImageLoader.deleteCircleMediaFile(TribeHighlightEditorActivity.this,
                                result.media.getUrl());
                        uploadFailed();
                        return;
                    }
                    // The upload runs off the main thread; its result is passed back to the UI
                    // thread and checked against generation again.
                    UPLOAD.execute(() -> {
                        if (!scope.isValid(TribeHighlightEditorActivity.this)) return;
                        String url = CosUploader.upload(CosUploader.Scene.MISC, result.media.getUrl(),
                                scope.cxUserId, scope.cxUsername, scope.cxUserToken);
                        runOnUiThread(() -> {
                            // The uploaded block uses the URL, so the prepared local file is no
                            // longer needed.
                            HighlightImageLoader.deleteCircleMediaFile(TribeHighlightEditorActivity.this,
                                    result.media.getUrl());
                            if (operation != generation
                                    || !scope.isValid(TribeHighlightEditorActivity.this)) return;
                            // Only an https URL becomes a block; any other result fails the batch.
                            if (!HighlightArticle.isHttpsUrl(url)) {
                                uploadFailed();
                                return;
                            }
                            done.add(HighlightArticle.Block.urlImageBlock(url));
                            uploadNext(selected, index + 1, done, operation);
                        });
                    });
                });
            }

            @Override
            public void onFailed(String code, String message) {
                if (operation != generation || !scope.isValid(TribeHighlightEditorActivity.this)) return;
                uploadFailed();
            }
        });
    }

    /**
     * Restores the buttons and clears uploading; the batch's finished blocks are discarded because
     * they were never added to blocks.
     */
    private void uploadFailed() {
        uploading = false;
        HighlightViewFactory.setDescription(addImage,
                "添加图片");
        addImage.setEnabled(true);
        submit.setEnabled(true);
        ToastUtils.show("图片上传失败，请重新选择；正文尚未发表");
    }

    /**
     * Shows the title, intro and blocks in a scrollable dialog, using the same renderer as the
     * reading view; nothing is sent.
     */
    private void preview() {
        if (!validate()) return;
        ScrollView scroll = new ScrollView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(HighlightViewFactory.dp(this, 20),
                0, HighlightViewFactory.dp(this, 20),
                0);
        scroll.addView(content);
        HighlightViewFactory.addBoldText(content,
                title.getText().toString(), 22);
        HighlightViewFactory.addText(content,
                intro.getText().toString(), 16);
        HighlightArticleRenderer.renderArticle(this, content, blocks, tid);
        new AlertDialog.Builder(this)
                .setTitle("预览 · 尚未发表")
                .setView(scroll)
                .setPositiveButton("返回编辑", null)
                .show();
    }

    /**
     * Validation errors arrive as IllegalArgumentException messages, and the message text decides
     * whether the title field, the intro field or a toast shows the error.
     */
    private boolean validate() {
        if (!editable()) {
            // The toast tells an image batch in progress apart from any other reason the form is
            // not editable.
            ToastUtils.show(uploading ? "请等待图片上传完成" : "正在保存，请稍候");
            return false;
        }
        // Old errors are cleared so only the current problem is marked.
        title.setError(null);
        intro.setError(null);
        try {
            HighlightArticle.validateArticle(title.getText().toString(), intro.getText().toString(), blocks);
            return true;
        } catch (IllegalArgumentException error) {
            String message = error.getMessage();
            if (message != null && message.contains("标题")) {
                title.setError(message);
                title.requestFocus();
            } else if (message != null && message.contains("导语")) {
                intro.setError(message);
                intro.requestFocus();
            } else ToastUtils.show(message);
            return false;
        }
    }

    /**
     * Sends publish for a new article or save for an existing one, and disables the form while
     * busy. Success opens the detail screen and closes the editor; failure restores the form.
     */
    private void save() {
        if (!validate()) return;
        JSONObject params = HighlightRequest.buildRequestParams(tid, id);
        // Only the title is trimmed; the intro is sent as typed.
        params.put("title", title.getText().toString().trim());
        params.put("intro", intro.getText().toString());
        params.put("body_json", HighlightArticle.serializeBlocks(blocks));
        if (id > 0) {
            // Edits send revision and sort order; new articles send draft_id instead.
            params.put("revision", Integer.valueOf(revision));
            params.put("sort_order", Integer.valueOf(sortOrder));
        }
        if (id == 0) params.put("draft_id", nativeDraftId);
        // The request id is computed from the JSON of all the fields already in params, so it is
        // tied to this payload.
        String requestId = publishRetry.refreshToken(params.toJSONString());
        params.put("request_id", requestId);
        // A prepared payload from an earlier attempt, which may have survived recreation, is sent
        // again.
        if (publishRetry.getContent() != null) {
            params.put("prepared_payload", publishRetry.getContent());
        }
        busy = true;
        setFormEnabled(container, false);
        submit.setEnabled(false);
        submit.setText(id == 0 ? "\u6b63\u5728\u53d1\u8868\u2026" : "\u6b63\u5728\u4fdd\u5b58\u2026");
        HighlightRequest.requestWithRetry(this, scope, id == 0 ? "publish" : "save", params,
                new HighlightRequest.HighlightCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                int articleId = data.getIntValue("id");
                // A success without a positive id is treated as unconfirmed and handled as a
                // failure.
                if (articleId <= 0) { onFailure("保存结果待确认，请重试"); return; }
                TribeHighlightDetailActivity.startAction(TribeHighlightEditorActivity.this,
                        tid, articleId);
                finish();
            }

            @Override
            public void onFailure(String message) {
                busy = false;
                setFormEnabled(container, true);
                // setFormEnabled(true) also enabled the first card's up button and the last card's
                // down button, so the cards are rebuilt to get their real states back.
                renderBlocks();
                submit.setEnabled(true);
                submit.setText(id == 0 ? "\u53d1\u8868\u7cbe\u534e" : "\u4fdd\u5b58\u4fee\u6539");
                ToastUtils.show(message);
            }

            @Override
            public void onText(String message) {
                // Drops the stored retry state for this request id before reporting the failure.
                publishRetry.clear(requestId);
                onFailure(message);
            }

            @Override
            public void onPair(String first, String second) {
                // Stores the pair in publishRetry, so the next save and onSaveInstanceState carry
                // it.
                publishRetry.setContent(first, second);
            }
        });
    }

    /**
     * Enables or disables a view and, recursively, all of its descendants.
     */
    private void setFormEnabled(android.view.View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                setFormEnabled(group.getChildAt(index), enabled);
            }
        }
    }

    /**
     * All five values must match; a missing draft_id reads as -1, which never equals 0 or a real
     * id.
     */
    private boolean draftMatches(Bundle state) {
        return Objects.equals(state.getString("draft_uid"), scope.cxUserId)
                && Objects.equals(state.getString("draft_account"), scope.cxUsername)
                && Objects.equals(state.getString("draft_session"), AppPrefs.getUserTokenGeneration())
                && Objects.equals(state.getString("draft_tid"), tid)
                && state.getInt("draft_id", -1) == id;
    }

    @Override
    public void onBackPressed() {
        // Before loading there is nothing to lose, so back leaves at once.
        if (!loaded) { super.onBackPressed(); return; }
        // While a save is in flight, the message warns that its result is still unknown.
        new AlertDialog.Builder(this).setTitle("离开编辑？")
                .setMessage(busy ? "保存结果尚未确认，离开后请到精华列表确认，避免重复发表。" : "未保存的修改将丢失。")
                .setNegativeButton("继续编辑", null)
                .setPositiveButton("离开", (d, w) -> finish()).show();
    }

    @Override
    protected void onDestroy() {
        // Incremented first, so callbacks from any upload chain still running see a stale
        // generation.
        generation++;
        // On a configuration change the files used by blocks are kept, because the recreated
        // editor reattaches them from private_draft_paths.
        for (String path : privateDraftFiles) {
            if (isChangingConfigurations() && draftPathInBlocks(path)) continue;
            HighlightImageLoader.deleteCircleMediaFile(this, path);
        }
        super.onDestroy();
    }

    private boolean draftPathInBlocks(String path) {
        for (HighlightArticle.Block block : blocks) {
            if (Objects.equals(block.localPath, path)) return true;
        }
        return false;
    }
}
