/*
 * Runs a sticker-pack management screen built entirely in code, with one page for packs the user
 * has added and one for the rest of the catalog. changed() serves as the OfficialStickerCatalog
 * listener and as the internal refresh: it rebuilds the shown rows, tab counts and status text
 * from the store. Adding, removing and drag-reordering each compute a new ordered list of pack
 * keys and write it back through store.addPacks. Downloads go through StickerDownloadManager with
 * a static listener that holds the activity only weakly. Every asynchronous callback checks that
 * the session captured in onCreate is still current before it touches state or views.
 */
package com.jalrino.talk.ui.sticker;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.member.bean.CXStickerResponse;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.utils.StickerDownloadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StickerPackActivity extends AppCompatActivity implements OfficialStickerCatalog.CatalogListener {
    /**
     * Catalog singleton that holds the selection and the downloaded packs; this activity registers
     * as its listener in onCreate and unregisters in onDestroy.
     */
    private final OfficialStickerCatalog store = OfficialStickerCatalog.getInstance();
    /**
     * Rows the adapter shows. changed() rebuilds them, and a drag reorders them in place until
     * clearView saves or discards the new order.
     */
    private final List<CXStickerResponse.ListBean> rows = new ArrayList<>();
    /**
     * Pack keys with a download started from this screen. A key here blocks a second start and
     * disables the row's button until a finishing callback removes it.
     */
    private final Set<String> downloading = new HashSet<>();
    /**
     * Last download percent per pack key. The value that put returns is compared with the new one
     * so that a repeated percent causes no rebind.
     */
    private final Map<String, Integer> progress = new HashMap<>();
    private final StickerAdapter adapter = new StickerAdapter();
    private RecyclerView list;
    private TextView addedTab;
    private TextView libraryTab;
    /**
     * Session captured in onCreate. active() compares it with the current one, so the screen stops
     * acting and closes once the session changes.
     */
    private String session;
    /**
     * Set in onDestroy so that changed() does not call finish() again on a screen that is already
     * gone.
     */
    private boolean closed;
    /**
     * While true, changed() returns early so a catalog update cannot overwrite rows in the middle
     * of a drag. dragOriginal and dragRevision snapshot the store when the drag starts so
     * clearView can detect a concurrent change.
     */
    private boolean dragging;
    private List<String> dragOriginal;
    private long dragRevision;
    private TextView empty;
    private TextView status;
    private RequestManager images;
    private View addedUnderline;
    private View libraryUnderline;

    /**
     * Selects the page: true for added packs, false for the library. Index 0 of the two arrays
     * belongs to the added page and index 1 to the library.
     */
    private boolean addedPage = true;
    private final Parcelable[] pagePositions = new Parcelable[2];
    private final String[] pageExpansions = {"", ""};
    /**
     * Key of the one row whose preview grid is open, or "" when none is. Each page remembers its
     * own value in pageExpansions across switches.
     */
    private String expanded = "";

    /**
     * Builds a clickable, focusable centered label that uses the theme's selectable background for
     * touch feedback and runs the given Runnable on click.
     */
    private TextView action(String label, Runnable click) {
        TextView view = text(label, 13);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color(R.color.im_primary));
        view.setFocusable(true);
        TypedValue typed = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typed, true);
        view.setBackgroundResource(typed.resourceId);
        view.setOnClickListener(ignored -> click.run());
        return view;
    }
    /**
     * Gate checked by every user action and every async callback: the screen must not be destroyed
     * or finishing, and the login session must not have changed since onCreate.
     */
    private boolean active() {
        return !closed && !isFinishing() && !isDestroyed()
                && session.equals(SessionGuard.currentSession());
    }

    /**
     * Adding only happens when the catalog is loaded and idle. A pack with no local files is sent
     * to download() instead of being selected. A downloaded pack is appended to the end of the key
     * list, and nothing is written if the key is already there.
     */
    private void add(CXStickerResponse.ListBean row) {
        if (!active() || !store.isLoadedAndIdle()) {
            return;
        }
        if (!row.isDownload()) {
            download(row);
            return;
        }
        List<String> next = store.getPackKeys();
        if (!next.contains(key(row))) {
            next.add(key(row));
            store.addPacks(next);
        }
    }

    /**
     * Static, so the background task reaches the activity only through the weak reference. On the
     * shared executor it cancels any download for the link and deletes the pack files. It then
     * posts to the main thread to refresh local images and show the result. The session is checked
     * both before the disk work and again on the main thread.
     */
    private static void cleanup(CXStickerResponse.ListBean row, String currentSession,
                                WeakReference<StickerPackActivity> owner) {
        SessionGuard.EXECUTOR.execute(() -> {
            if (!currentSession.equals(SessionGuard.currentSession())) {
                return;
            }
            StickerDownloadManager manager = StickerDownloadManager.getInstance();
            manager.cancel(row.getLink());
            boolean deleted = manager.deletePack(row.getLink());
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!currentSession.equals(SessionGuard.currentSession())) {
                    return;
                }
                OfficialStickerCatalog.getInstance().refreshLocalImages();
                StickerPackActivity activity = owner.get();
                if (activity != null && activity.active()) {
                    // A false result from deletePack gets a message saying that built-in resources
                    // or a download still winding down cannot be removed at once.
                    Toast.makeText(activity,
                            deleted ? "已删除"
                                    : "已取消添加；内置资源或正在结束的下载无法立即清理",
                            Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    private int color(int resource) {
        return ContextCompat.getColor(this, resource);
    }

    /**
     * Starts a pack download at most once per key. If the pack is currently selected, its key is
     * first removed from the selection through addPacks, and the download starts only after that
     * write reports success. Without a conflict it starts at once.
     */
    private void download(CXStickerResponse.ListBean row) {
        if (!active() || !store.isLoadedAndIdle()) {
            return;
        }
        String rowKey = key(row);
        if (downloading.contains(rowKey)) {
            return;
        }
        String currentSession = session;
        long preparationStarted = PerformanceLog.now();
        List<String> selected = store.getPackKeys();
        // removeConflict is true only when the key was selected. For example, with selection [a,
        // b] and row b, [a] is written before the download starts.
        boolean removeConflict = selected.remove(rowKey);
        // The start step checks active(), the session and the downloading set again, because it
        // may run later from the addPacks callback. By then the pack might already be downloaded,
        // and then only the local images are refreshed.
        Runnable start = () -> {
            if (!active() || !currentSession.equals(SessionGuard.currentSession())
                    || downloading.contains(rowKey)) {
                return;
            }
            PerformanceLog.recordTrace("sticker.download.prepare", preparationStarted,
                    removeConflict ? 1 : 0);
            if (row.isDownload()) {
                store.refreshLocalImages();
                return;
            }
            // The row being downloaded is opened, and changed(null) redraws it with the "下载中"
            // button before the enqueue.
            expanded = rowKey;
            downloading.add(rowKey);
            changed(null);
            startDownload(new WeakReference<>(this), currentSession, row);
        };
        if (!removeConflict) {
            start.run();
            return;
        }
        store.addPacks(selected, ok -> {
            if (ok) {
                start.run();
            } else if (active()) {
                PerformanceLog.recordTrace("sticker.download.prepare.failure",
                        preparationStarted, 1);
            }
        });
    }

    /**
     * Converts dp to whole pixels with rounding. For example, 48 dp at density 2.75 gives 132 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Pack key used as identity everywhere here: selection, deduplication, expansion, progress and
     * the downloading set.
     */
    private static String key(CXStickerResponse.ListBean row) {
        return OfficialStickerCatalog.packKeyOf(row);
    }

    /**
     * Drops the pack from the selection. With deleteDownload, a confirmation dialog comes first,
     * and the local files are cleaned only after the selection write succeeds.
     */
    private void remove(CXStickerResponse.ListBean row, boolean deleteDownload) {
        if (!active() || !store.isLoadedAndIdle()) {
            return;
        }
        // Runs right away or from the dialog button. It repeats the checks because the catalog or
        // session may change while the dialog is open.
        Runnable remove = () -> {
            if (!active() || !store.isLoadedAndIdle()) {
                return;
            }
            List<String> next = store.getPackKeys();
            next.remove(key(row));
            // The session and a weak reference are captured before the async write, so cleanup
            // later runs against the session that was current at removal time.
            String currentSession = session;
            WeakReference<StickerPackActivity> owner = new WeakReference<>(this);
            store.addPacks(next, ok -> {
                if (ok && deleteDownload) {
                    cleanup(row, currentSession, owner);
                }
            });
        };
        if (!deleteDownload) {
            remove.run();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("删除下载？")
                .setMessage("取消添加并清理本机下载。已发送的聊天表情和单张收藏不受影响。")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> remove.run())
                .show();
    }

    /**
     * Static, and it holds the activity only weakly, so a queued download does not keep a closed
     * screen in memory. Every download callback funnels into post(), which hops to the main
     * thread.
     */
    private static void startDownload(WeakReference<StickerPackActivity> owner, String session,
                                      CXStickerResponse.ListBean row) {
        StickerDownloadManager.getInstance().enqueue(row.getLink(), new StickerDownloadManager.StickerDownloadListener() {
            // percent is non-null only for progress events. finished is true for completed,
            // paused, error and warn. A session change drops the event entirely. A successful
            // finish refreshes catalog images even when the activity is already gone.
            private void post(Integer percent, String warning, boolean finished) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!session.equals(SessionGuard.currentSession())) {
                        return;
                    }
                    if (finished && warning == null) {
                        OfficialStickerCatalog.getInstance().refreshLocalImages();
                    }
                    StickerPackActivity activity = owner.get();
                    if (activity == null || !activity.active()) {
                        return;
                    }
                    if (!finished) {
                        // A progress event with an unknown total arrives with percent null, and
                        // then the whole list is redrawn.
                        if (percent == null) {
                            activity.changed(warning);
                        } else if (!percent.equals(activity.progress.put(key(row), percent))) {
                            // Only the progress text changes; rebind just that row with a payload.
                            for (int i = 0; i < activity.rows.size(); i++) {
                                if (key(activity.rows.get(i)).equals(key(row))) {
                                    activity.adapter.notifyItemChanged(i, "progress");
                                    break;
                                }
                            }
                        }
                        return;
                    }
                    // Finishing clears the row's download tracking so its button becomes usable
                    // again. Any warning is shown in the status line by changed().
                    activity.downloading.remove(key(row));
                    activity.progress.remove(key(row));
                    if (warning == null) {
                        Toast.makeText(activity, "下载完成", Toast.LENGTH_SHORT).show();
                    }
                    activity.changed(warning);
                });
            }

            @Override public void completed(BaseDownloadTask task) {
                post(null, null, true);
            }

            @Override public void paused(BaseDownloadTask task, int soFar, int total) {
                // A pause ends this screen's tracking of the download and leaves a retry hint.
                post(null, "下载已取消，可重试", true);
            }

            @Override public void error(BaseDownloadTask task, Throwable throwable) {
                post(null, "下载失败，可重试", true);
            }

            @Override public void warn(BaseDownloadTask task) {
                // warn is treated as finished with a message that another download of the pack is
                // already being handled.
                post(null, "已有下载正在处理，请稍候", true);
            }

            @Override public void progress(BaseDownloadTask task, int soFar, int total) {
                // Multiplies in long before dividing so large byte counts cannot overflow int. For
                // example, 30,000,000 of 40,000,000 gives 75. A total of 0 or less passes null.
                post(total > 0 ? (int) (soFar * 100L / total) : null, null, false);
            }

            // Pending and block-complete events carry nothing this screen shows.
            @Override public void pending(BaseDownloadTask task, int soFar, int total) {
            }

            @Override public void blockComplete(BaseDownloadTask task) {
            }
        });
    }
    /**
     * A selected tab gets the primary color, bold text and a visible underline. The content
     * description appends the selection state for screen readers.
     */
    private void styleTab(TextView view, View underline, boolean selected) {
        view.setSelected(selected);
        view.setTextColor(color(selected ? R.color.im_primary : R.color.im_text_secondary));
        view.setTypeface(null, selected ? android.graphics.Typeface.BOLD
                : android.graphics.Typeface.NORMAL);
        underline.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        view.setContentDescription(String.valueOf(view.getText())
                + (selected ? "，已选择" : "，点击切换"));
    }
    /**
     * Ignored during a drag. It saves the scroll state and expanded row of the page being left and
     * restores those of the target page. changed(null) runs first so the restored position applies
     * to the new rows. A page with no saved state starts at the top.
     */
    private void switchPage(boolean toAddedPage) {
        if (!active() || dragging) {
            return;
        }
        int old = addedPage ? 0 : 1;
        if (old == (toAddedPage ? 0 : 1)) {
            return;
        }
        pagePositions[old] = list.getLayoutManager().onSaveInstanceState();
        pageExpansions[old] = expanded;
        addedPage = toAddedPage;
        int next = addedPage ? 0 : 1;
        expanded = pageExpansions[next];
        changed(null);
        if (pagePositions[next] != null) {
            list.getLayoutManager().onRestoreInstanceState(pagePositions[next]);
        } else {
            list.scrollToPosition(0);
        }
    }

    /**
     * Plain text view with the given size in sp, vertically centered, in the primary text color.
     */
    private TextView text(String value, int sp) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(sp);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(color(R.color.im_text_primary));
        return view;
    }

    /**
     * Also the catalog listener callback. An inactive screen finishes itself once, guarded by
     * closed. During a drag it does nothing. Otherwise it refills rows for the current page,
     * deduplicated by pack key, and updates tabs, empty view and status line.
     */
    @Override
    public void changed(String warning) {
        if (!active()) {
            if (!closed) {
                finish();
            }
            return;
        }
        if (dragging) {
            return;
        }
        rows.clear();
        rows.addAll(StickerDeduper.dedupe(StickerFilter.filter(addedPage, store.getCatalog(),
                store.getDownloadedPacks(), OfficialStickerCatalog::packKeyOf, CXStickerResponse.ListBean::isDownload),
                OfficialStickerCatalog::packKeyOf));
        adapter.notifyDataSetChanged();
        // Tab counts come from the undeduplicated filter output, so they can exceed the number of
        // rows shown.
        addedTab.setText("已添加 · " + StickerFilter.filter(true, store.getCatalog(),
                store.getDownloadedPacks(), OfficialStickerCatalog::packKeyOf, CXStickerResponse.ListBean::isDownload).size());
        int availableCount = StickerFilter.filter(false, store.getCatalog(), store.getDownloadedPacks(),
                OfficialStickerCatalog::packKeyOf, CXStickerResponse.ListBean::isDownload).size();
        libraryTab.setText("表情库 · " + availableCount);
        styleTab(addedTab, addedUnderline, addedPage);
        styleTab(libraryTab, libraryUnderline, !addedPage);
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        empty.setText(store.isSyncing() ? "正在同步表情…"
                : addedPage ? "还没有添加表情\n点击前往表情库挑选"
                : "暂时没有其他可添加的表情");
        empty.setContentDescription(addedPage ? "还没有添加表情，点击前往表情库" : "暂时没有其他可添加的表情");
        // The empty view works as a shortcut to the library only on the added page and only while
        // no sync is running.
        empty.setClickable(addedPage && !store.isSyncing());
        // A warning takes priority over the sync text, and the status line is hidden when there is
        // neither.
        status.setText(warning != null ? warning : store.isSyncing() ? "正在同步…" : "");
        status.setVisibility(warning != null || store.isSyncing() ? View.VISIBLE : View.GONE);
    }

    /**
     * The session is captured before anything else because active() reads it. Saved state restores
     * the page and both scroll positions, but not the expanded rows. The listener is added before
     * refresh(), changed(null) paints the current store state, and then the scroll position is
     * restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionGuard.currentSession();
        // Glide is bound to the application context, so image requests are cleared explicitly in
        // onViewRecycled and clearPreviews.
        images = Glide.with(getApplicationContext());
        if (savedInstanceState != null) {
            addedPage = savedInstanceState.getBoolean("added_page", true);
            pagePositions[0] = savedInstanceState.getParcelable("added_position");
            pagePositions[1] = savedInstanceState.getParcelable("library_position");
        }
        getWindow().setStatusBarColor(color(R.color.im_surface));
        getWindow().setNavigationBarColor(color(R.color.im_surface));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(true);
        root.setBackgroundColor(color(R.color.im_surface));

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = action("‹", this::finish);
        back.setTextSize(28);
        back.setContentDescription("返回");
        header.addView(back, new LinearLayout.LayoutParams(dp(48), dp(52)));
        TextView title = text("表情管理", 18);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        header.addView(title, new LinearLayout.LayoutParams(0, dp(52), 1));
        ImageButton overflow = new ImageButton(this);
        overflow.setImageResource(R.drawable.ic_im_more);
        overflow.setBackgroundColor(Color.TRANSPARENT);
        overflow.setContentDescription("表情管理菜单");
        overflow.setPadding(dp(12), dp(12), dp(12), dp(12));
        overflow.setOnClickListener(anchor -> {
            PopupMenu menu = new PopupMenu(this, anchor);
            menu.getMenu().add("刷新列表");
            menu.setOnMenuItemClickListener(item -> {
                store.refresh();
                return true;
            });
            menu.show();
        });
        header.addView(overflow, new LinearLayout.LayoutParams(dp(48), dp(52)));
        root.addView(header);
        LinearLayout pageBar = new LinearLayout(this);
        pageBar.setPadding(dp(16), 0, dp(16), 0);
        // Builds the two tabs in order. true is the added page, and each tab and underline is kept
        // in the matching field for styleTab.
        for (boolean page : new boolean[]{true, false}) {
            LinearLayout tabColumn = new LinearLayout(this);
            tabColumn.setOrientation(LinearLayout.VERTICAL);
            TextView tab = action(page ? "已添加" : "表情库", () -> switchPage(page));
            tab.setTextSize(16);
            tabColumn.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
            View underline = new View(this);
            underline.setBackgroundColor(color(R.color.im_primary));
            LinearLayout.LayoutParams indicator = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(2));
            indicator.setMargins(dp(28), 0, dp(28), 0);
            tabColumn.addView(underline, indicator);
            pageBar.addView(tabColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            if (page) {
                addedTab = tab;
                addedUnderline = underline;
            } else {
                libraryTab = tab;
                libraryUnderline = underline;
            }
        }
        root.addView(pageBar);

        status = text("正在同步…", 12);
        status.setTextColor(color(R.color.im_text_secondary));
        status.setPadding(dp(16), dp(4), dp(16), dp(8));
        status.setMinHeight(dp(32));
        status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        root.addView(status);

        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // With no item animator, payload rebinds and full refreshes swap content without change
        // animations.
        list.setItemAnimator(null);
        FrameLayout content = new FrameLayout(this);
        content.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        empty = text("", 14);
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(dp(24), dp(24), dp(24), dp(24));
        empty.setVisibility(View.GONE);
        empty.setOnClickListener(ignored -> { if (addedPage) switchPage(false); });
        content.addView(empty, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Vertical drag only, with swipe flags 0. The callbacks below decide which rows may move
        // and save the result.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            // A row can be dragged only on the added page, with the store loaded and idle, when
            // its key is selected and is not the one fixed key that stays in place.
            @Override public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // The built-in basic pack cannot be dragged.
                boolean builtIn = position >= 0 && position < rows.size() && store.isLoadedAndIdle()
                        && store.getPackKeys().contains(key(rows.get(position)))
                        && "basic_planet_20261023".equals(key(rows.get(position)));
                return addedPage && position >= 0 && position < rows.size()
                        && store.isLoadedAndIdle() && store.getPackKeys().contains(key(rows.get(position)))
                        && !builtIn
                        ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
            }
            // Moves rows only in the local list. The target must also be a selected, non-fixed
            // row, so no row swaps places with the fixed one. The order is saved in clearView.
            @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                                            RecyclerView.ViewHolder target) {
                int from = source.getAdapterPosition();
                int to = target.getAdapterPosition();
                if (!active() || from < 0 || to < 0 || from >= rows.size() || to >= rows.size()
                        || !store.getPackKeys().contains(key(rows.get(to)))
                        || "basic_planet_20261023".equals(key(rows.get(to)))) {
                    return false;
                }
                rows.add(to, rows.remove(from));
                adapter.notifyItemMoved(from, to);
                return true;
            }
            @Override public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // The snapshot is taken once per drag; the !dragging check keeps the first one.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && !dragging) {
                    dragging = true;
                    dragRevision = store.getRevision();
                    dragOriginal = store.getPackKeys();
                }
            }
            // Ends a drag. If the store changed since the drag began, the local order is discarded
            // and the list is redrawn with a notice. Otherwise the displayed order of the
            // originally selected keys is written.
            @Override public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (!dragging) {
                    return;
                }
                dragging = false;
                if (!active()) {
                    return;
                }
                // Save only if the selection is unchanged since the drag started.
                if (!store.isLoadedAndIdle() || store.getRevision() != dragRevision
                        || !store.getPackKeys().equals(dragOriginal)) {
                    changed("列表已更新，请重新调整顺序");
                    return;
                }
                // Take the displayed order of the entries that were selected when the drag started.
                List<String> next = new ArrayList<>();
                // Example: original [a, b, c] shown as [b, a, c] gives next [b, a, c], which
                // differs and is written. An unchanged order only redraws.
                for (CXStickerResponse.ListBean row : rows) {
                    if (dragOriginal.contains(key(row))) {
                        next.add(key(row));
                    }
                }
                if (!next.equals(dragOriginal)) {
                    store.addPacks(next);
                } else {
                    changed(null);
                }
            }
            @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}
        }).attachToRecyclerView(list);

        setContentView(root);
        store.addListener(this);
        store.refresh();
        changed(null);
        if (pagePositions[addedPage ? 0 : 1] != null) {
            list.getLayoutManager().onRestoreInstanceState(pagePositions[addedPage ? 0 : 1]);
        }
    }

    /**
     * closed is set first so callbacks still queued see an inactive screen. Then the listener is
     * removed, and the adapter is detached before rows are emptied.
     */
    @Override protected void onDestroy() {
        closed = true;
        store.removeListener(this);
        list.setAdapter(null);
        rows.clear();
        super.onDestroy();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // Only the current page's slot is refreshed here. The other slot still holds the state
        // saved when that page was left.
        pagePositions[addedPage ? 0 : 1] = list.getLayoutManager().onSaveInstanceState();
        outState.putBoolean("added_page", addedPage);
        outState.putParcelable("added_position", pagePositions[0]);
        outState.putParcelable("library_position", pagePositions[1]);
        super.onSaveInstanceState(outState);
    }

    private final class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {
        @Override public StickerViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            return new StickerViewHolder(new LinearLayout(StickerPackActivity.this));
        }

        /**
         * A non-empty payload, sent only for progress, updates just the subtitle percent. An empty
         * payload or an out-of-range position falls back to a full bind.
         */
        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position,
                                     java.util.List<Object> payloads) {
            if (payloads.isEmpty() || position >= rows.size()) {
                onBindViewHolder(holder, position);
                return;
            }
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText("下载 "
                    + progress.getOrDefault(key(rows.get(position)), 0) + "%");
        }

        /**
         * installed means the pack is selected and has local files. The button reads "下载中" while
         * downloading, "移除" or "添加" for a downloaded pack, and "下载" otherwise. It is enabled only
         * while the store is idle and the row is not downloading.
         */
        @Override public void onBindViewHolder(StickerViewHolder holder, int position) {
            CXStickerResponse.ListBean row = rows.get(position);
            String rowKey = key(row);
            boolean installed = store.getPackKeys().contains(rowKey) && row.isDownload();
            boolean downloading = StickerPackActivity.this.downloading.contains(rowKey);
            images.asBitmap().load(row.getFront()).override(dp(48), dp(48)).into(holder.thumbnail);
            holder.titleView.setText(row.getName());
            holder.subtitleView.setVisibility(downloading || row.isDownload() ? View.VISIBLE : View.GONE);
            holder.subtitleView.setText(downloading ? "下载 "
                    + progress.getOrDefault(rowKey, 0) + "%"
                    : row.isDownload() ? row.getImages().size() + " 张" : "");
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(installed ? R.drawable.bg_sticker_remove
                    : R.drawable.bg_sticker_primary);
            holder.actionButton.setText(downloading ? "下载中"
                    : row.isDownload() ? (installed ? "移除" : "添加") : "下载");
            holder.actionButton.setContentDescription(
                    holder.actionButton.getText() + " " + row.getName());
            holder.actionButton.setEnabled(store.isLoadedAndIdle() && !downloading);
            holder.actionButton.setAlpha(1);
            holder.actionButton.setTextColor(color(installed ? R.color.im_text_secondary
                    : R.color.im_primary));
            // An installed pack is removed without deleting its files. Any other row goes to
            // add(), which downloads first if needed.
            holder.actionButton.setOnClickListener(ignored -> {
                if (installed) {
                    remove(row, false);
                } else add(row);
            });
            // Long press acts only on the library page. A downloading row offers to cancel, a
            // built-in pack shows a toast, and any other downloaded pack is removed with its files
            // deleted. It returns false when nothing happens, so the press is not consumed.
            holder.itemView.setOnLongClickListener(ignored -> {
                if (addedPage) {
                    return false;
                }
                if (downloading) {
                    new AlertDialog.Builder(StickerPackActivity.this)
                            .setTitle("取消下载？")
                            .setNegativeButton("继续下载", null)
                            .setPositiveButton("取消下载", (dialog, which) -> {
                                if (active()) {
                                    StickerDownloadManager.getInstance().cancel(row.getLink());
                                }
                            }).show();
                    return true;
                }
                if (!row.isDownload()) {
                    return false;
                }
                // Built-in packs cannot have their download deleted.
                if (StickerDownloadManager.builtinPackIds.contains(rowKey)) {
                    Toast.makeText(StickerPackActivity.this, "内置表情无法删除下载，可选择不添加",
                            Toast.LENGTH_SHORT).show();
                } else remove(row, true);
                return true;
            });

            // Tapping a downloaded row toggles its preview grid. Only the previously and newly
            // expanded rows are rebound.
            holder.itemView.setOnClickListener(ignored -> {
                if (!row.isDownload()) {
                    return;
                }
                String previous = expanded;
                expanded = rowKey.equals(expanded) ? "" : rowKey;
                // Update both affected rows directly instead of reloading the catalog.
                for (int i = 0; i < rows.size(); i++) {
                    if (key(rows.get(i)).equals(previous) || key(rows.get(i)).equals(expanded)) {
                        adapter.notifyItemChanged(i);
                    }
                }
            });
            // Holders are reused, so old previews and their image loads are cleared before any new
            // grid is built.
            holder.clearPreviews();
            if (rowKey.equals(expanded) && row.isDownload()) {
                LinearLayout line = null;
                // Shows at most 12 previews in lines of 4. For example, 10 images give lines of 4,
                // 4 and 2 and the label "预览 10 / 10 张". 30 images show 12 and "预览 12 / 30 张".
                int count = Math.min(12, row.getImages().size());
                for (int i = 0; i < count; i++) {
                    if (i % 4 == 0) {
                        line = new LinearLayout(StickerPackActivity.this);
                        line.setGravity(Gravity.CENTER);
                        holder.previews.addView(line);
                    }
                    ImageView preview = new ImageView(StickerPackActivity.this);
                    preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    preview.setPadding(dp(6), dp(6), dp(6), dp(6));
                    line.addView(preview, new LinearLayout.LayoutParams(0, dp(76), 1));
                    images.asBitmap().load(row.getImages().get(i)).override(dp(60), dp(60)).into(preview);
                }
                TextView more = text("预览 " + count + " / " + row.getImages().size() + " 张", 11);
                more.setTextColor(color(R.color.im_text_secondary));
                holder.previews.addView(more);
            }
        }

        @Override public int getItemCount() {
            return rows.size();
        }

        /**
         * Cancels the thumbnail load and the preview grid of a holder leaving the screen.
         */
        @Override public void onViewRecycled(StickerViewHolder holder) {
            images.clear(holder.thumbnail);
            holder.clearPreviews();
            super.onViewRecycled(holder);
        }
    }

    /**
     * Builds one row: thumbnail, title and subtitle, and an action button on a line, followed by a
     * preview container and a divider.
     */
    private final class StickerViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView titleView;
        final TextView subtitleView;
        final TextView actionButton;
        final LinearLayout previews;

        StickerViewHolder(LinearLayout root) {
            super(root);
            // A row spans the list's width, so the action button sits at its end.
            root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(dp(16), dp(8), dp(8), dp(8));
            LinearLayout row = new LinearLayout(StickerPackActivity.this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            root.addView(row);
            thumbnail = new ImageView(StickerPackActivity.this);
            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(thumbnail, new LinearLayout.LayoutParams(dp(48), dp(48)));
            LinearLayout textColumn = new LinearLayout(StickerPackActivity.this);
            textColumn.setOrientation(LinearLayout.VERTICAL);
            textColumn.setPadding(dp(10), 0, dp(4), 0);
            titleView = text("", 15);
            titleView.setMaxLines(1);
            titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            textColumn.addView(titleView);
            subtitleView = text("", 12);
            subtitleView.setTextColor(color(R.color.im_text_secondary));
            textColumn.addView(subtitleView);
            row.addView(textColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            actionButton = action("添加", () -> {});
            actionButton.setBackgroundResource(R.drawable.bg_sticker_primary);
            row.addView(actionButton, new LinearLayout.LayoutParams(dp(64), dp(48)));
            previews = new LinearLayout(StickerPackActivity.this);
            previews.setOrientation(LinearLayout.VERTICAL);
            root.addView(previews);
            View divider = new View(StickerPackActivity.this);
            divider.setBackgroundColor(color(R.color.im_divider));
            root.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1)));
        }

        /**
         * Cancels Glide loads for each preview image inside the grid lines before removing the
         * views, so late results are not delivered into discarded views.
         */
        void clearPreviews() {
            for (int i = 0; i < previews.getChildCount(); i++) {
                View child = previews.getChildAt(i);
                if (child instanceof ViewGroup) {
                    for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
                        View preview = ((ViewGroup) child).getChildAt(j);
                        if (preview instanceof ImageView) images.clear((ImageView) preview);
                    }
                }
            }
            previews.removeAllViews();
        }
    }
}
