/*
 * Fills grid cells with a page of sticker images, taken from the path list at startIndex and
 * capped at limit, and loads them through Glide. Each cell's holder owns a StickerPreviewBinding.
 * Its Loader wraps the shared RequestManager and the view, and its Events write PerformanceLog
 * traces plus, for failures and fallbacks, a capped background diagnostic. getView rebinds a
 * holder, detach releases it and reattach binds again. setData and release tear down every holder
 * that was created. Only the item at list index 0 gets first-ready and first-draw timing.
 */
package com.netease.nim.uikit.session.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.netease.nim.uikit.R;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 远程表情贴图适配器
 */
public class StickerRemoteAdapter extends BaseAdapter {

    /**
     * getAndDecrement lets at most 64 diagnose calls through across all adapters, and this counter
     * is never reset.
     */
    private static final AtomicInteger DIAGNOSTIC_BUDGET = new AtomicInteger(64);
    /**
     * A single thread keeps the diagnostic file and asset probes in order and off the calling
     * thread.
     */
    private static final ExecutorService DIAGNOSTICS = Executors.newSingleThreadExecutor();

    // recyclable view
    private final class StickerViewHolder implements View.OnAttachStateChangeListener {
        final ImageView imageView;
        final TextView descLabel;
        final StickerPreviewBinding binding;
        /**
         * Bumped on every getView and detach; listeners compare their captured copy so that older
         * requests stop tracing.
         */
        long visualTicket;
        /**
         * Absolute list index of the bound item, not the adapter position.
         */
        int index;
        String path;
        /**
         * Set on detach, because binding.release dropped all pending state and reattach must do a
         * full bind.
         */
        boolean detached;
        /**
         * Shared with the Events lambda, so each phase is timed from the latest load in this
         * holder.
         */
        long started;
        ViewTreeObserver.OnPreDrawListener firstDraw;

        StickerViewHolder(ImageView image, TextView desc) {
            imageView = image;
            descLabel = desc;
            binding = new StickerPreviewBinding(new StickerPreviewBinding.Loader() {
                @Override public boolean alive() {
                    // imageRequests is null when the adapter was built for a dead activity, so
                    // bind then never loads.
                    return StickerRemoteAdapter.this.alive() && imageRequests != null;
                }
                @Override public boolean attached() { return imageView.isAttachedToWindow(); }
                @Override public void clear() {
                    if (imageRequests != null) imageRequests.clear(imageView);
                }
                @Override public void post(Runnable task) { imageView.post(task); }
                @Override public void load(String source, boolean remote,
                                           StickerPreviewBinding.Callback callback) {
                    started = PerformanceLog.now();
                    // 记下本次请求的起始时间、票据与位置，供回调判断是否仍属当前绑定
                    final long began = started;
                    final long ticket = visualTicket;
                    final int bound = index;
                    // The value given to override is 60 dp in pixels, e.g. 120 at density 2.0.
                    imageRequests.load(source).apply(
                        (new RequestOptions())
                            .placeholder(R.drawable.nim_default_img)
                            .override(Math.round(60.0f * context.getResources().getDisplayMetrics().density))
                            .error(R.drawable.nim_default_img_failed)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .dontAnimate()).addListener(new RequestListener<Drawable>() {
                            @Override public boolean onLoadFailed(GlideException e, Object model,
                                    Target<Drawable> target,
                                    boolean isFirstResource) {
                                // Traced only for list index 0, and only while this request is
                                // still the holder's current one.
                                if (bound == 0 && ticket == visualTicket && alive()) {
                                    PerformanceLog.recordTrace("sticker.first.failure", began, 0);
                                }
                                // The binding's answer decides whether Glide's failure drawable is
                                // shown; it is true while a remote retry is pending.
                                return callback.failed(e);
                            }
                            @Override public boolean onResourceReady(Drawable resource, Object model,
                                    Target<Drawable> target,
                                    DataSource dataSource, boolean isFirstResource) {
                                // The source passed on is the DataSource enum name, such as
                                // MEMORY_CACHE.
                                boolean consumed = callback.ready(dataSource.name());
                                // A result the binding consumed never reaches the view, so there
                                // is no draw to watch.
                                if (!consumed && bound == 0 && ticket == visualTicket && alive()) {
                                    PerformanceLog.recordTrace("sticker.first.ready", began, 1);
                                    watchFirstDraw(resource, ticket, began);
                                }
                                return consumed;
                            }
                        }).into(imageView);
                }
            }, (phase, remote, source, cause) -> {
                PerformanceLog.recordTrace(phase, started, 1);
                // For these phases the probe checks path, the local source, even when the phase is
                // remote.
                if (cause != null || phase.equals("sticker.preview.fallback")) {
                    diagnose(phase, source, cause, path);
                }
            });
            imageView.addOnAttachStateChangeListener(this);
        }

        /** 仅移除 adapter 创建并拥有的监听器。 */
        void clearFirstDraw() {
            // A dead ViewTreeObserver throws on removal, so in that case the reference is only
            // dropped.
            if (firstDraw != null && imageView.getViewTreeObserver().isAlive()) {
                imageView.getViewTreeObserver().removeOnPreDrawListener(firstDraw);
            }
            firstDraw = null;
        }

        @Override public void onViewAttachedToWindow(View attached) {
            // After a detach, a full bind with the saved path is needed; otherwise onAttached
            // starts whatever bind parked.
            if (detached && alive()) {
                detached = false;
                binding.bind(path, remoteBase);
            } else if (alive()) {
                binding.onAttached();
            }
        }

        @Override public void onViewDetachedFromWindow(View attached) {
            detached = true;
            // Stops traces from the old request; binding.release then cancels its transfer through
            // Loader.clear.
            ++visualTicket;
            clearFirstDraw();
            binding.release();
        }

        void watchFirstDraw(Drawable drawable, long ticket, long began) {
            clearFirstDraw();
            firstDraw = () -> {
                // A stale watcher removes itself but still returns true, so the frame goes on
                // drawing.
                if (!alive() || !imageView.isAttachedToWindow() || ticket != visualTicket) {
                    clearFirstDraw();
                    return true;
                }
                // Fires once the view has a size and shows the drawable that was loaded, then
                // removes itself.
                if (imageView.getWidth() > 0 && imageView.getHeight() > 0
                        && imageView.getDrawable() == drawable) {
                    PerformanceLog.recordTrace("sticker.first.predraw", began, 1);
                    clearFirstDraw();
                }
                return true;
            };
            imageView.getViewTreeObserver().addOnPreDrawListener(firstDraw);
        }
    }

    private boolean alive() {
        if (released) return false;
        // With no activity in the context chain only released counts; isDestroyed is checked only
        // from API 17.
        return activity == null || (!activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed()));
    }

    private void diagnose(String phase, String source, Throwable cause, String local) {
        if (DIAGNOSTIC_BUDGET.getAndDecrement() <= 0) return;
        // Reports the first root cause of a GlideException, or the exception itself if it has
        // none.
        Throwable actual = cause instanceof GlideException &&
                !((GlideException) cause).getRootCauses().isEmpty()
                ? ((GlideException) cause).getRootCauses().get(0) : cause;
        String cause_type = actual == null ? "NONE" : actual.getClass().getSimpleName();
        // Only the application context is passed to the background task.
        Context appContext = context.getApplicationContext();
        DIAGNOSTICS.execute(() -> writeDiagnostic(appContext, phase, source, cause_type, local));
    }

    private static Activity findActivity(Context candidate) {
        Context context = candidate;
        // A base context that is null, or not a wrapper, ends the loop; a wrapper whose base is
        // itself also stops it.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) break;
            context = base;
        }
        return null;
    }

    private static void writeDiagnostic(Context context, String phase, String source,
                                        String cause, String local) {
        boolean file_exists = false;
        long bytes = -1L;
        String kind = "FILE";
        try {
            // Assets are opened through AssetManager with the prefix removed, and available()
            // gives the byte count.
            if (local != null && local.startsWith("file:///android_asset/")) {
                kind = "ASSET";
                try (InputStream stream = context.getAssets()
                        .open(local.substring("file:///android_asset/".length()))) {
                    file_exists = true;
                    bytes = stream.available();
                }
            } else if (local != null) {
                // file: strings are decoded through URI, and any other string is used as a plain
                // path.
                File file = local.startsWith("file:")
                        ? new File(new URI(local)) : new File(local);
                file_exists = file.isFile();
                if (file_exists) bytes = file.length();
            }
        } catch (Exception ignored) {
            // 诊断仅为脱敏计数，不得改变用户可见表情行为。
        }
        String message = "stage=" + phase + " source=" + source + " local=" + kind
                + " exists=" + file_exists + " bytes=" + bytes + " cause=" + cause;
    }

    private List<String> mStickersPathList;
    private final Context context;
    private final Activity activity;
    private final RequestManager imageRequests;
    /**
     * Offset of this page in the path list; getView positions are relative to it.
     */
    private final int startIndex;
    private final int limit;
    /**
     * Passed to every bind; null means fallback returns null, so there is no remote retry.
     */
    private final String remoteBase;
    private boolean released;
    /**
     * Identity set of every holder created, so release and setData also reach recycled cells.
     */
    private final Set<StickerViewHolder> holders = Collections.newSetFromMap(new IdentityHashMap<>());

    public StickerRemoteAdapter(Context context, List<String> stickersPathList, int startIndex) {
        this(context, stickersPathList, startIndex, null);
    }

    public StickerRemoteAdapter(Context context, List<String> stickersPathList,
                                int startIndex, String remoteBase) {
        this(context, stickersPathList, startIndex, remoteBase, 8);
    }

    public StickerRemoteAdapter(Context context, List<String> stickersPathList,
                                int startIndex, String remoteBase, int limit) {
        this.limit = limit;
        this.context = context;
        this.activity = findActivity(context);
        this.mStickersPathList = stickersPathList;
        this.startIndex = startIndex;
        this.remoteBase = remoteBase;
        // 后台 adapter 的最终兜底：不向已死 Activity 请求镜像
        this.imageRequests = alive() ? Glide.with(context) : null;
    }

    public List<String> getData() {
        return mStickersPathList;
    }

    @Override
    public int getCount() {
        // For example, 20 paths with startIndex 16 and limit 8 give min(4, 8) = 4, and a
        // startIndex past the end is clamped to 0.
        int available = mStickersPathList == null ? 0 : mStickersPathList.size() - startIndex;
        return Math.max(0, Math.min(available, limit));
    }

    @Override
    public Object getItem(int i) {
        return mStickersPathList.get(startIndex + i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are absolute list indices, so they differ between pages.
        return startIndex + i;
    }

    @Override
    public View getView(int i, View recyclable, ViewGroup parent) {
        StickerViewHolder holder;
        View view;
        if (recyclable == null) {
            view = View.inflate(context, R.layout.nim_sticker_picker_view, null);

            ImageView iconImageView = (ImageView) view.findViewById(R.id.sticker_thumb_image);
            TextView descLabel = (TextView) view.findViewById(R.id.sticker_desc_label);

            holder = new StickerViewHolder(iconImageView, descLabel);
            view.setTag(holder);
            // Holders leave this set only in release, so it grows with every inflated cell.
            holders.add(holder);
        } else {
            view = recyclable;
            holder = (StickerViewHolder) view.getTag();
        }

        int resolvedIndex = startIndex + i;
        // A recycled view may still have its old watcher and request, so both are invalidated
        // before the rebind.
        holder.clearFirstDraw();
        ++holder.visualTicket;
        holder.index = resolvedIndex;
        // Out-of-range positions bind null, which leaves the slot cleared with nothing pending.
        String resolvedPath = mStickersPathList != null
                && resolvedIndex >= 0 && resolvedIndex < mStickersPathList.size()
                ? mStickersPathList.get(resolvedIndex) : null;
        holder.path = resolvedPath;
        // bind runs next, so a later attach only needs onAttached.
        holder.detached = false;
        holder.binding.bind(resolvedPath, remoteBase);

        holder.descLabel.setVisibility(View.GONE);

        return view;
    }

    public void release() {
        // Setting released first makes alive() false for callbacks that arrive during teardown.
        released = true;
        for (StickerViewHolder holder : holders) {
            holder.clearFirstDraw();
            holder.binding.release();
            holder.imageView.removeOnAttachStateChangeListener(holder);
        }
        holders.clear();
    }

    public void setData(List<String> stickersPathList) {
        // Cancels in-flight loads and bumps every generation; holders keep their attach listeners
        // and show new data only once getView binds them again.
        for (StickerViewHolder holder : holders) {
            holder.clearFirstDraw();
            holder.binding.release();
        }
        mStickersPathList = stickersPathList;
    }
}
