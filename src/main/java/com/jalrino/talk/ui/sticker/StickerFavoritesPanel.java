/*
 * Shows the current account's favorite stickers in a grid whose first cell is an add button, with
 * pages loaded through FavoriteManager; a tap sends a sticker, a long press deletes it, and the
 * add cell starts an upload. Every async request takes a token from requestGuard. Its callback is
 * dropped unless the panel is unreleased, attached, bound to the account StickerFavorites reports,
 * and still holds the newest token. Every entry point returns while loading is true, so requests
 * run one at a time. bind must run first because isReady needs ownerId, and StickerFavorites
 * version changes arrive through refreshRunnable.
 */
package com.jalrino.talk.ui.sticker;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.media.FavoriteManager;
import com.netease.nim.uikit.session.emoji.IEmoticonSelectedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/** 收藏表情面板，跟踪当前账号，切换账号后忽略旧账号请求的回调。 */
public final class StickerFavoritesPanel extends LinearLayout {
    private final StickerAdapter adapter = new StickerAdapter();
    private final RecyclerView recyclerView;
    private final TextView statusView;
    private final RequestManager glideManager;
    /**
     * Favorites in display order, with no two sharing an imgurl; the adapter maps grid positions
     * to indexes here through StickerGridMath, since the add cell also occupies a position.
     */
    private final List<JSONObject> favorites = new ArrayList<>();
    private final RequestTokenGuard requestGuard = new RequestTokenGuard();
    /**
     * A single instance, so the reference registered with StickerFavorites.addListener is the same
     * one release later removes.
     */
    private final Runnable refreshRunnable = this::refreshIfStale;
    /**
     * Null until bind runs, which keeps isReady false and so blocks every request and click.
     */
    private String ownerId;
    private long lastRefreshVersion;
    /**
     * A lastRefreshTime of 0 means this owner was never loaded; with lastRefreshVersion it lets
     * refreshIfStale and bind detect a StickerFavorites change since the last full reload.
     */
    private long lastRefreshTime;
    private boolean loading;
    private boolean released;
    /**
     * Cursor returned with the last page; null means no further page, which stops the scroll
     * listener from paging.
     */
    private String nextCursor;
    /**
     * Kept until an upload succeeds, so a failed upload can be retried with the same image.
     */
    private Uri pendingUri;
    private IEmoticonSelectedListener selectionListener;
    private Runnable addAction;
    /**
     * Step stored by showStatus that a tap on the status text reruns.
     */
    private Runnable retryAction;

    public StickerFavoritesPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(resolveColor(R.color.im_surface));
        glideManager = Glide.with(context.getApplicationContext());

        statusView = createStatusView("", 12);
        statusView.setTextColor(resolveColor(R.color.im_text_secondary));
        statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        statusView.setPadding(dp(8), 0, dp(8), 0);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Retry is ignored while a request runs, so a double tap cannot start two requests.
        statusView.setOnClickListener(v -> {
            if (isReady() && !loading && retryAction != null) {
                retryAction.run();
            }
        });

        recyclerView = new RecyclerView(context);
        // Columns are screen width divided by a 76dp cell, clamped to 4..6; e.g. 1080px at density
        // 3 gives 1080/228 = 4, and at density 2 gives 1080/152 = 7, clamped to 6.
        int columns = Math.max(4, Math.min(6, context.getResources().getDisplayMetrics().widthPixels / dp(76)));
        recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        recyclerView.setAdapter(adapter);
        // With no item animator, the frequent notifyItemChanged(0) and full resets redraw in place
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls page, and never while a request runs or after the last
                // page.
                if (dy <= 0 || loading || nextCursor == null) {
                    return;
                }
                GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                // Prefetches once the last visible position is within three of favorites.size();
                // with 20 favorites, position 17 or later loads the next page.
                if (lm.findLastVisibleItemPosition() >= favorites.size() - 3) {
                    // append=true keeps the items already shown and adds the new page after them.
                    loadPage(nextCursor, true);
                }
            }
        });
        // Zero height with weight 1 lets the grid fill the space below the status text.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A released panel stays inert even if it is attached again.
        if (!released) {
            StickerFavorites.addListener(refreshRunnable);
            refreshIfStale();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // released is never set back to false, so once detached the panel will not load again.
        release();
        super.onDetachedFromWindow();
    }

    private boolean isReady() {
        // Fails as soon as the global account differs from ownerId, so an account switch disables
        // the panel until bind rebinds it.
        return !released && isAttachedToWindow() && ownerId != null && ownerId.equals(StickerFavorites.buildScope());
    }

    private void refreshAll() {
        if (isReady() && !loading) {
            // Time and version are recorded before loading, so a version bump during the request
            // differs from lastRefreshVersion and the refreshIfStale in the load callback reloads
            // once more.
            lastRefreshTime = SystemClock.elapsedRealtime();
            lastRefreshVersion = StickerFavorites.getRevision();
            // Any action other than delete falls through to a first-page load that replaces the
            // list.
            performAction("showAll", null, null);
        }
    }

    private void refreshIfStale() {
        // No time throttle here, unlike bind: only a first load or a version change reloads.
        if (isReady() && !loading && (lastRefreshTime == 0 || lastRefreshVersion != StickerFavorites.getRevision())) {
            refreshAll();
        }
    }

    private void uploadPendingImage() {
        if (!isReady() || pendingUri == null || loading) return;
        long token = requestGuard.beginRequest(ownerId);
        // A true state sets loading, which blocks every other action until the callback clears it.
        showStatus("正在上传…", true, null);
        FavoriteManager.addFavoriteFromUri(getContext().getApplicationContext(), pendingUri, error -> {
            // Checks the guard against the live account rather than ownerId, so a callback that
            // arrives after an account switch or a newer request is discarded without touching
            // loading.
            if (!isReady() || !requestGuard.isCurrent(StickerFavorites.buildScope(), token)) {
                return;
            }
            // Cleared before branching because refreshAll returns without loading while loading is
            // true.
            loading = false;
            if (error != null) {
                // pendingUri is kept, so the retry uploads the same image again.
                showStatus(error + "，点击重试", false, this::uploadPendingImage);
            } else {
                pendingUri = null;
                refreshAll();
            }
        });
    }

    private void performAction(String action, String idKey, String idValue) {
        if (!isReady() || loading) return;
        if ("delete".equals(action)) {
            JSONObject fav = null;
            // Scans the whole list and keeps the last item with that id; if a refresh already
            // removed it, fav stays null and the delete does nothing.
            for (JSONObject item : favorites) if (idValue.equals(item.optString("id"))) fav = item;
            if (fav == null) return;
            long token = requestGuard.beginRequest(ownerId);
            // Empty text hides the status line but still sets loading.
            showStatus("", true, null);
            FavoriteManager.deleteFavorite(fav, error -> {
                if (!isReady() || !requestGuard.isCurrent(StickerFavorites.buildScope(), token)) return;
                // Cleared first so the following refreshAll is allowed to run.
                loading = false;
                // The retry replays the same delete with the same arguments.
                if (error != null) showStatus(error + "，点击重试", false, () -> performAction(action, idKey, idValue));
                else refreshAll();
            });
            return;
        }
        loadPage(null, false);
    }

    private void loadPage(@Nullable String cursor, boolean append) {
        if (!isReady() || loading) return;
        long token = requestGuard.beginRequest(ownerId);
        // The loading text appears only while the grid is empty; otherwise paging runs with the
        // status hidden.
        showStatus(favorites.isEmpty() ? "正在加载…" : "", true, null);
        FavoriteManager.loadFavorites(cursor, (arr, next, error) -> {
            if (!isReady() || !requestGuard.isCurrent(StickerFavorites.buildScope(), token)) return;
            if (error != null) {
                // The retry reruns the same cursor and mode, so a failed append does not wipe the
                // list.
                showStatus(error + "，点击重试", false, () -> loadPage(cursor, append));
                // A version change that arrived while loading was true was ignored by the
                // listener, so it is rechecked now that showStatus has cleared loading.
                refreshIfStale();
                return;
            }
            // Replace mode clears only after a successful response, so a failed reload keeps the
            // old grid.
            if (!append) favorites.clear();
            // Dedupes by imgurl against kept items and earlier items of this page, dropping
            // entries without one; e.g. existing [a,b] plus page [b,c,""] appends only c.
            Set<String> urls = new HashSet<>();
            for (JSONObject f : favorites) urls.add(f.optString("imgurl"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject f = arr.optJSONObject(i);
                if (f != null && !f.optString("imgurl").isEmpty() && urls.add(f.optString("imgurl"))) {
                    favorites.add(f);
                }
            }
            nextCursor = next;
            adapter.notifyDataSetChanged();
            // The state argument of false clears loading before the staleness recheck below.
            showStatus(favorites.isEmpty() ? "还没有收藏的表情" : "", false, null);
            refreshIfStale();
        });
    }

    public void bind(IEmoticonSelectedListener listener, Runnable addAction) {
        if (released) return;
        String account = StickerFavorites.buildScope();
        // On an account switch the guard reset makes in-flight callbacks of the old account fail
        // isCurrent, and all per-account state is dropped.
        if (!account.equals(ownerId)) {
            requestGuard.reset();
            ownerId = account;
            lastRefreshTime = 0;
            favorites.clear();
            adapter.notifyDataSetChanged();
            loading = false;
            pendingUri = null;
            nextCursor = null;
        }
        selectionListener = listener;
        this.addAction = addAction;
        // Reloads if never loaded, if the version changed, or if at least 1000 ms passed since the
        // last refresh; rebinding 400 ms after a refresh with the same version does nothing, and
        // refreshAll still needs the panel attached.
        if (!loading && (lastRefreshTime == 0 || lastRefreshVersion != StickerFavorites.getRevision()
                || SystemClock.elapsedRealtime() - lastRefreshTime >= 1000)) {
            refreshAll();
        }
    }

    private int dp(int v) {
        // Rounds to the nearest pixel; e.g. 76dp at density 2.75 gives 209px.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /**
     * loading and the retry step always change together here; position 0 is rebound so the add
     * cell's enabled state and alpha follow loading.
     */
    private void showStatus(String text, boolean state, @Nullable Runnable action) {
        loading = state;
        retryAction = action;
        statusView.setText(text);
        statusView.setVisibility(text.isEmpty() ? GONE : VISIBLE);
        adapter.notifyItemChanged(0);
    }

    public void setPendingImage(Uri uri) {
        // An image picked while busy or not ready is dropped, not queued.
        if (!isReady() || uri == null || loading) return;
        pendingUri = uri;
        uploadPendingImage();
    }

    public void release() {
        // Unregistering and resetting the guard first means no queued callback or version change
        // can reach the panel afterwards.
        StickerFavorites.removeListener(refreshRunnable);
        released = true;
        requestGuard.reset();
        // Clears Glide targets on the visible cells before the adapter is detached, so pending
        // loads stop writing into them.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof ImageView) glideManager.clear((ImageView) child);
        }
        recyclerView.setAdapter(null);
        favorites.clear();
        selectionListener = null;
        addAction = null;
        pendingUri = null;
        retryAction = null;
    }

    private int resolveColor(int r) {
        return androidx.core.content.ContextCompat.getColor(getContext(), r);
    }

    private TextView createStatusView(String t, int size) {
        TextView v = new TextView(getContext());
        v.setText(t);
        v.setTextSize(size);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(resolveColor(R.color.im_text_primary));
        return v;
    }

    private final class StickerAdapter extends RecyclerView.Adapter<ImageHolder> {
        @Override public int getItemCount() { return StickerGridMath.toCellIndex(favorites.size()); }

        /**
         * Type 0 is the add cell and 1 a sticker; both use the same ImageView holder but set
         * different padding and background.
         */
        @Override public int getItemViewType(int p) { return StickerGridMath.isFirstCell(p) ? 0 : 1; }

        @NonNull @Override public ImageHolder onCreateViewHolder(@NonNull ViewGroup p, int t) {
            ImageView image = new ImageView(p.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setPadding(dp(8), dp(8), dp(8), dp(8));
            // Fixed 76dp rows match the cell width used to compute the column count.
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(76)));
            return new ImageHolder(image);
        }

        @Override public void onViewRecycled(@NonNull ImageHolder holder) {
            // Cancels the Glide load and drops click lambdas, so a recycled view keeps no
            // reference to its old item.
            glideManager.clear(holder.image);
            holder.image.setOnClickListener(null);
            holder.image.setOnLongClickListener(null);
            super.onViewRecycled(holder);
        }

        @Override public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            if (StickerGridMath.isFirstCell(position)) {
                // Clears any pending load, so a late sticker image cannot land on a view reused as
                // the add cell.
                glideManager.clear(holder.image);
                holder.image.setPadding(dp(20), dp(20), dp(20), dp(20));
                holder.image.setImageResource(R.drawable.ic_sticker_add);
                holder.image.setBackgroundResource(R.drawable.im_input_background);
                holder.image.setContentDescription("从相册添加表情");
                // Enabled state and alpha follow loading; showStatus rebinds this cell whenever
                // loading changes.
                holder.image.setEnabled(!loading);
                holder.image.setAlpha(loading ? .45f : 1f);
                holder.image.setOnLongClickListener(null);
                holder.image.setOnClickListener(v -> { if (isReady() && !loading && addAction != null) addAction.run(); });
                return;
            }
            // Padding, background, enabled state and alpha are reset because this holder may last
            // have shown the add cell.
            holder.image.setPadding(dp(8), dp(8), dp(8), dp(8));
            holder.image.setBackgroundResource(0);
            holder.image.setEnabled(true);
            holder.image.setAlpha(1f);
            JSONObject item = favorites.get(StickerGridMath.toImageIndex(position));
            item.optString("imgurl");
            String id = item.optString("id");
            // The thumbnail comes from resolveAssetUrl and is decoded at 60dp square, while
            // sending uses resolveImageUrl.
            glideManager.load(FavoriteManager.resolveAssetUrl(item))
                    .override(dp(60), dp(60)).into(holder.image);
            holder.image.setContentDescription("收藏表情，点击发送，长按删除");
            holder.image.setOnClickListener(v -> {
                if (isReady() && !loading && selectionListener != null) {
                    selectionListener.onStickerSelected("我的收藏", FavoriteManager.resolveImageUrl(item));
                }
            });
            // The id is captured at bind time and performAction looks it up again, so a delete
            // confirmed after a reload still finds its item or does nothing; the long press is
            // always consumed.
            holder.image.setOnLongClickListener(v -> {
                if (isReady() && !loading) new AlertDialog.Builder(getContext()).setMessage("删除这个收藏表情？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", (d, w) -> performAction("delete", "collection_id", id)).show();
                return true;
            });
        }
    }

    private static final class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        ImageHolder(ImageView image) { super(image); this.image = image; }
    }
}
