/*
 * Lists the user's favorites in a paged RecyclerView and acts on taps and long presses. loadPage
 * fetches one page through UserApi, and it shares page, loading and loadGeneration with onResume
 * and the delete callback. Together these let only one request run at a time and drop a reply from
 * a load that was replaced. onResume and each successful delete restart from page 1, while the
 * adapter's load-more callback asks for page + 1. A tap goes to onFavoriteClick, which opens a
 * viewer or, when the list was opened from a chat, hands the item to sendToChat; a long press goes
 * through confirmDelete.
 */
package com.jalrino.talk.ui.personal.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;
import com.jalrino.common.util.ImageLoader;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.management.ManagementMessageSender;
import com.jalrino.talk.ui.personal.model.FavoritesListEntity;
import com.jalrino.talk.utils.DateUtils;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.netease.nim.uikit.session.activity.WatchMessagePictureDetailActivity;
import com.netease.nim.uikit.session.activity.WatchVideoDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favorites (collect/list, page by page). Opened from the Me tab it shows them: a tap
 * opens the picture or video viewer or shows the text, a long press removes one (collect/delete).
 * Opened from a chat ("formChat", with "account" and "sessionTypeValue") a tap sends the favorite
 * into that conversation and closes the list.
 */
public class FavoritesNewActivity extends BaseActivity {

    /** Favorite types stored by collect/create; each maps back to a message content type. */
    private static final String TYPE_TEXT = "1";
    private static final String TYPE_IMAGE = "2";
    /**
     * File favorites have no viewer: onFavoriteClick shows their file name in a dialog.
     */
    private static final String TYPE_FILE = "3";
    private static final String TYPE_VIDEO = "4";

    private MyToolbar myToolbar;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private FavoritesAdapter adapter;

    private boolean fromChat;
    private String account;
    /**
     * Defaults to 0 when the extra is missing and is passed unchanged to ManagementMessageSender.
     */
    private int sessionType;

    /**
     * Last page that loaded successfully. It only moves forward in onSuccess, so after a failure
     * the next load-more asks again for the same page + 1.
     */
    private int page = 1;
    /**
     * Keeps loadPage from starting overlapping requests. Both callbacks clear it, and onResume and
     * a delete also force it clear, because a reply that has gone stale returns early without
     * clearing it.
     */
    private boolean loading;
    /** Bumped by every reload so that a page from an older load is dropped. */
    private int loadGeneration;

    @Override
    public int getLayoutId() {
        return R.layout.personal_favorites;
    }

    @Override
    public void initPresenter() {
        fromChat = getIntent().getBooleanExtra("formChat", false);
        account = getIntent().getStringExtra("account");
        sessionType = getIntent().getIntExtra("sessionTypeValue", 0);
    }

    @Override
    public void initView() {
        myToolbar = findViewById(R.id.myToolbar);
        setToolBar(myToolbar, new ToolBarOptions());
        myToolbar.setNavigationIcon(R.drawable.ic_im_back);
        recyclerView = findViewById(R.id.personal_favorites_list);
        emptyView = findViewById(R.id.personal_favorites_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty; its rows come from loadPage(1) in onResume.
        adapter = new FavoritesAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                onFavoriteClick(position);
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter a, View view, int position) {
                // Returning true consumes the long press.
                confirmDelete(position);
                return true;
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one loaded. While a load is running, the
                // loading check drops this call.
                loadPage(page + 1);
            }
        }, recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a favorite removed in a viewer disappears here too.
        loadGeneration++;
        loading = false;
        loadPage(1);
    }

    private void loadPage(final int requested) {
        if (loading) {
            return;
        }
        loading = true;
        // Captured so that both callbacks can tell whether a newer load has started since this
        // request.
        final int generation = loadGeneration;
        UserApi.getFavoritesList(requested, new ServerApi.ResultCallback<FavoritesListEntity>() {
            @Override
            public void onSuccess(final FavoritesListEntity entity) {
                runOnUiThread(() -> {
                    // Stale or late replies are ignored and leave loading untouched, which is why
                    // every reload resets it first.
                    if (generation != loadGeneration || isFinishing() || isDestroyed()) return;
                    loading = false;
                    // A missing level anywhere in the reply counts as an empty page.
                    List<FavoritesListEntity.ResultDataBean.CollectsBean> rows =
                            entity != null && entity.getResultData() != null && entity.getResultData().getCollects() != null
                                    ? entity.getResultData().getCollects() : new ArrayList<>();
                    // total is 0 when missing, so the end check below then stops load-more.
                    int total = entity != null && entity.getResultData() != null ? entity.getResultData().getTotal() : 0;
                    // Page 1 replaces the list with a copy of the rows; later pages append to the
                    // adapter's own list in place.
                    if (requested == 1) {
                        adapter.setNewData(new ArrayList<>(rows));
                    } else {
                        adapter.getData().addAll(rows);
                        adapter.notifyDataSetChanged();
                    }
                    page = requested;
                    // Load-more ends when a page is empty or the list has reached the server's
                    // total. For example, with total 25, the 20 rows shown after page 1 keep it
                    // open and the 25 shown after page 2 end it.
                    if (rows.isEmpty() || adapter.getData().size() >= total) {
                        adapter.loadMoreEnd(true);
                    } else {
                        adapter.loadMoreComplete();
                    }
                    emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                });
            }

            @Override
            public void onFailed(String code, final String errorMessage) {
                runOnUiThread(() -> {
                    if (generation != loadGeneration || isFinishing() || isDestroyed()) return;
                    loading = false;
                    // Marks load-more as failed. page is unchanged, so the next request again asks
                    // for page + 1.
                    adapter.loadMoreFail();
                    emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    ToastUtils.show(errorMessage);
                });
            }
        });
    }

    /**
     * Bounds-checked lookup: a position outside the current list returns null, and every caller
     * then does nothing.
     */
    private FavoritesListEntity.ResultDataBean.CollectsBean itemAt(int position) {
        List<FavoritesListEntity.ResultDataBean.CollectsBean> data = adapter.getData();
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    private void onFavoriteClick(int position) {
        FavoritesListEntity.ResultDataBean.CollectsBean bean = itemAt(position);
        if (bean == null) {
            return;
        }
        // In chat mode every tap sends, whatever the type; the viewers are only used when the list
        // is not opened from a chat.
        if (fromChat) {
            sendToChat(bean);
            return;
        }
        // Images and videos open the message viewers with the favorite bean itself. Text shows its
        // content and any other type shows its file name, titled with the source.
        if (TYPE_IMAGE.equals(bean.getType())) {
            WatchMessagePictureDetailActivity.start(this, null, bean, position, null, false);
        } else if (TYPE_VIDEO.equals(bean.getType())) {
            WatchVideoDetailActivity.start(this, null, bean, null, false);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(bean.getSource())
                    .setMessage(TYPE_TEXT.equals(bean.getType()) ? bean.getContent() : bean.getFilename())
                    .setPositiveButton("知道了", null)
                    .show();
        }
    }

    /**
     * Sends the favorite to the chat it was opened from: text as a text message, the stored files
     * as image, file or video messages pointing at the already uploaded file.
     */
    private void sendToChat(FavoritesListEntity.ResultDataBean.CollectsBean bean) {
        // Without a target account nothing is sent and the list stays open.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        ManagementMessageSender sender = ManagementMessageSender.getInstance();
        String type = bean.getType();
        if (TYPE_TEXT.equals(type)) {
            sender.sendTextMessage(this, sessionType, account, bean.getContent(), new ArrayList<>(), false);
        } else if (TYPE_IMAGE.equals(type)) {
            JsonObject json = new JsonObject();
            json.addProperty("remotePath", bean.getFileurl());
            // The thumbnail falls back to the file URL when none is stored; the video branch does
            // the same.
            json.addProperty("thumbUrl", TextUtils.isEmpty(bean.getThumbnail()) ? bean.getFileurl() : bean.getThumbnail());
            // Each stored file is sent as a custom message with its payload keys, type number and
            // preview text. remotePath points at the stored fileurl, so nothing is uploaded again.
            sender.sendCustomMessage(this, sessionType, account, json, 3, "[图片]", new ArrayList<>(), false);
        } else if (TYPE_FILE.equals(type)) {
            JsonObject json = new JsonObject();
            json.addProperty("remotePath", bean.getFileurl());
            json.addProperty("fileName", bean.getFilename());
            json.addProperty("fileSize", bean.getFilesize());
            sender.sendCustomMessage(this, sessionType, account, json, 5, "[文件]", new ArrayList<>(), false);
        } else if (TYPE_VIDEO.equals(type)) {
            JsonObject json = new JsonObject();
            json.addProperty("remotePath", bean.getFileurl());
            json.addProperty("thumbVideoUrl", TextUtils.isEmpty(bean.getThumbnail()) ? bean.getFileurl() : bean.getThumbnail());
            sender.sendCustomMessage(this, sessionType, account, json, 6, "[视频]", new ArrayList<>(), false);
        } else {
            // An unknown type sends nothing, and returning here skips finish, so the list stays
            // open.
            return;
        }
        // Closes the list once a message has been handed to the sender.
        finish();
    }

    private void confirmDelete(final int position) {
        final FavoritesListEntity.ResultDataBean.CollectsBean bean = itemAt(position);
        if (bean == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("确定删除该收藏？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> UserApi.deleteFavorite(bean.getId(), new ServerApi.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        runOnUiThread(() -> {
                            if (isFinishing() || isDestroyed()) return;
                            // The row is removed by identity rather than by position, since the
                            // list may have changed while the request ran; an item no longer
                            // present is skipped.
                            int index = adapter.getData().indexOf(bean);
                            if (index >= 0) {
                                adapter.getData().remove(index);
                                adapter.notifyDataSetChanged();
                            }
                            emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                            ToastUtils.show("已删除");
                            // Then a full reload from page 1 brings the paging back in line with
                            // the server, since removing a row shifts every later page. The
                            // generation bump drops any load that was still running.
                            loadGeneration++;
                            loading = false;
                            loadPage(1);
                        });
                    }

                    @Override
                    public void onFailed(String code, String errorMessage) {
                        // A failed delete only shows the message and leaves the row in place.
                        runOnUiThread(() -> ToastUtils.show(errorMessage));
                    }
                }))
                .show();
    }

    /**
     * Row title: text shows its content, images and videos show a tag, and files show their name,
     * or a tag when the name is empty.
     */
    private static String titleOf(FavoritesListEntity.ResultDataBean.CollectsBean item) {
        if (TYPE_TEXT.equals(item.getType())) return item.getContent();
        if (TYPE_IMAGE.equals(item.getType())) return "[图片]";
        if (TYPE_VIDEO.equals(item.getType())) return "[视频]";
        return TextUtils.isEmpty(item.getFilename()) ? "[文件]" : item.getFilename();
    }

    private class FavoritesAdapter extends BaseQuickAdapter<FavoritesListEntity.ResultDataBean.CollectsBean, BaseViewHolder> {
        FavoritesAdapter(List<FavoritesListEntity.ResultDataBean.CollectsBean> data) {
            super(R.layout.personal_item_favorite, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, FavoritesListEntity.ResultDataBean.CollectsBean item) {
            holder.setText(R.id.personal_favorite_title, titleOf(item));
            holder.setText(R.id.personal_favorite_source, item.getSource());
            // Rows without a createtime show an empty time instead of a formatted date.
            holder.setText(R.id.personal_favorite_time, TextUtils.isEmpty(item.getCreatetime()) ? "" : DateUtils.toDateString(item.getCreatetime()));
            ImageView thumb = holder.getView(R.id.personal_favorite_thumb);
            // Only images and videos get a thumbnail, taken from thumbnail or else the file URL.
            // The view is hidden for other rows because holders are reused.
            boolean media = TYPE_IMAGE.equals(item.getType()) || TYPE_VIDEO.equals(item.getType());
            thumb.setVisibility(media ? View.VISIBLE : View.GONE);
            if (media) {
                ImageLoader.load(FavoritesNewActivity.this, thumb,
                        TextUtils.isEmpty(item.getThumbnail()) ? item.getFileurl() : item.getThumbnail());
            }
        }
    }
}
