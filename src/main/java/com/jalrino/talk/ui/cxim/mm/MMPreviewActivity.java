/*
 * Full-screen pager that shows a list of chat images and videos, entered through the static launch
 * methods and torn down in onDestroy. Each page View gets a fresh Object token as its tag whenever
 * a load starts, and every asynchronous callback (image request, file download, player event,
 * timeout) compares its captured token with the page's current tag before it touches the UI.
 * Message-bound previews carry a parallel messages list that enables save, forward, edit and
 * QR-scan actions, while quoted and read-only previews carry no messages. Album saves run one at a
 * time on a single-thread executor, and the activity finishes whenever the stored login scope no
 * longer matches the current one.
 */
package com.jalrino.talk.ui.cxim.mm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.Result;
import com.google.zxing.decode.QrImageDecoder;
import com.google.zxing.utils.InnerAES;
import com.google.zxing.utils.QrPayload;
import com.gyf.immersionbar.ImmersionBar;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.tools.SystemBarSafeArea;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.jalrino.common.util.ImageLoader;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.constants.StoragePaths;
import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.ui.media.LruPreviewCache;
import com.jalrino.talk.ui.media.MediaKeys;
import com.jalrino.talk.ui.media.MediaSessions;
import com.jalrino.talk.ui.media.MediaAssets;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.management.ManagementRepository;
import com.jalrino.talk.ui.performance.ImagePreviewTracker;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.ChatAttachmentInfo;
import com.jalrino.talk.utils.GlobalContext;
import com.jalrino.talk.utils.FileDownloader;
import com.jalrino.talk.utils.FileIconUtils;
import com.jalrino.talk.utils.GroupQrJoinHelper;
import com.jalrino.talk.utils.MediaFileUtils;
import com.jalrino.talk.utils.MediaDiagnostics;
import com.jalrino.talk.utils.UrlFallback;
import com.jalrino.talk.widget.BottomImgExtDialog;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.vachel.editor.PictureEditActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class MMPreviewActivity extends AppCompatActivity {
    /**
     * Intent extra and saved-state keys; quoted and read-only previews travel as Serializable
     * extras, while message-bound previews pass only a launch id.
     */
    private static final String QUOTED_MEDIA_EXTRA = "quoted_media";
    private static final String READ_ONLY_MEDIA_EXTRA = "read_only_media";
    private static final String READ_ONLY_POSITION_EXTRA = "read_only_position";
    private static final String PREVIEW_LAUNCH_EXTRA = "preview_launch";
    private static final String PREVIEW_POSITION_STATE = "preview_position";
    private static final String PREVIEW_SCOPE_EXTRA = "preview_login_scope";
    /**
     * Request code that ties onRequestPermissionsResult back to a storage-permission request made
     * by saveMediaToAlbum.
     */
    private static final int ALBUM_PERMISSION_REQUEST = 4206;
    /**
     * Process-wide store of pending message-bound launches, keyed by a random UUID, so large lists
     * never go through the Intent.
     */
    private static final LruPreviewCache<LaunchRecord> LAUNCHES = new LruPreviewCache<>(4);
    /**
     * Parallel to entries by index; hasCurrentMediaMessage requires both lists to reach
     * currentPosition before any message action runs.
     */
    List<QueryMessageBean> messages;
    /**
     * Stays -1 until onCreate reads a position; pages and toolbar treat an out-of-range value as
     * having no current entry.
     */
    int currentPosition = -1;
    /**
     * The player that is currently active; playVideo swaps in a new VideoView instance each time,
     * so this changes on every play.
     */
    VideoView videoView;
    private MenuItem btn_right;
    private ViewPager viewPager;
    /**
     * Pages that currently exist, keyed by position; with an offscreen limit of 1 it holds at most
     * three entries.
     */
    private SparseArray<View> views;
    private MediaPagerAdapter adapter;
    private List<MediaEntry> entries;
    /**
     * True for quoted and read-only previews; it makes hasCurrentMediaMessage false and tags
     * diagnostics as "quote".
     */
    private boolean quotedPreview;
    private ImageView buttonPlay;
    private ImageView buttonStop;
    private TextView textViewTime;
    private TextView textViewCurrentPosition;
    private SeekBar seekBar;
    /**
     * Page whose video is playing; onPageSelected resets it before the newly selected page is
     * previewed.
     */
    private View currentVideoView;
    private String previewLaunch;
    private String previewLoginScope;
    private RequestManager previewRequests;
    private MaterialDialog albumProgress;
    /**
     * albumSaving and pendingAlbumEntry together block a second save while one runs or waits on
     * the permission dialog.
     */
    private boolean albumSaving;
    private MediaEntry pendingAlbumEntry;
    private boolean pendingAlbumIsImage;
    /**
     * Volatile because the album executor thread reads it; set first in onDestroy so every late
     * callback returns early.
     */
    private volatile boolean albumDisposed;
    private final ExecutorService albumExecutor = Executors.newSingleThreadExecutor();
    /**
     * Keys of the form "image:<url or path>" or "video:<...>" that already saved successfully in
     * this activity, so repeats only show a toast.
     */
    private final Set<String> savedAlbumMedia = new HashSet<>();
    /** Active downloads keyed by the exact full-screen View instance. */
    private final Map<View, SimpleTarget<File>> previewDownloads = new HashMap<>();
    /** One watchdog per active preview View. */
    private final Map<View, Runnable> previewTimeouts = new HashMap<>();
    /**
     * Both maps are keyed by the page View; the predraw map holds a cleanup action that detaches a
     * pending one-shot listener.
     */
    private final Map<View, ImagePreviewTracker> imageTraces = new HashMap<>();
    private final Map<View, Runnable> imagePredrawCleanup = new HashMap<>();
    /**
     * Drives the per-page work: only the selected page loads full media, and the earlier video
     * page is stopped first.
     */
    final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            updateMediaIdentity();
            // The page may not be instantiated yet; in that case instantiateItem previews it,
            // because position now equals currentPosition.
            View currentView = views.get(position);
            if (currentView == null) return;
            if (currentVideoView != null) {
                resetVideoView(currentVideoView);
                currentVideoView = null;
            }
            MediaEntry entry = adapter.entryAt(position);
            preview(currentView, entry);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Entry point that also passes the message list, which enables the toolbar and bottom-dialog
     * actions.
     */
    public static void MypreviewMedia(Context context, List<MediaEntry> previewItems, List<QueryMessageBean> messages, int current) {
        launch(context, previewItems, messages, current);
    }

    /**
     * Builds the login scope from the account, user-token generation and raw IM token; a launch is
     * valid only while this key is unchanged.
     */
    private static String currentPreviewScope() {
        return MediaKeys.buildKey(AppPrefs.getAccount(),
                AppPrefs.getUserTokenGeneration(), AppPrefs.getImTokenRaw());
    }

    /**
     * Removing the target from the map first makes ownsPreviewDownload reject any callback that
     * still arrives for it.
     */
    private void cancelPreviewDownload(View pageView) {
        SimpleTarget<File> target = previewDownloads.remove(pageView);
        if (target != null && previewRequests != null) previewRequests.clear(target);
    }

    /**
     * Drops the page's watchdog so a finished or restarted load is not turned into a retry state
     * later.
     */
    private void cancelPreviewTimeout(View pageView) {
        Runnable timeout = previewTimeouts.remove(pageView);
        if (timeout != null) handler.removeCallbacks(timeout);
    }

    /**
     * Detaches any pending predraw listener before finishing the tracker, so the listener can no
     * longer record against it.
     */
    private void cancelImageTrace(View pageView) {
        cancelImagePredraw(pageView);
        ImagePreviewTracker tracker = imageTraces.remove(pageView);
        if (tracker != null) tracker.finish();
    }

    /** Removes a pending one-shot PreDraw listener of the page, if any. */
    private void cancelImagePredraw(View pageView) {
        Runnable cleanup = imagePredrawCleanup.remove(pageView);
        if (cleanup != null) cleanup.run();
    }

    /**
     * Registers a one-shot PreDraw listener on the selected page only; the listener removes itself
     * on its first call and records an event only if the page is still shown and attached. The
     * cleanup tries the observer captured here and also the page's current observer, because the
     * page can hand out a different observer after being re-attached. invalidate forces a draw
     * pass so the listener fires.
     */
    private void imageTracePredraw(View pageView, ImagePreviewTracker tracker) {
        if (tracker == null) return;
        cancelImagePredraw(pageView);
        if (views.get(currentPosition) != pageView) return;
        ViewTreeObserver observer = pageView.getViewTreeObserver();
        ViewTreeObserver.OnPreDrawListener listener = () -> {
            cancelImagePredraw(pageView);
            if (pageView.isShown() && pageView.isAttachedToWindow()) {
                imageTrace(pageView, tracker, "image.preview.predraw");
            }
            return true;
        };
        imagePredrawCleanup.put(pageView, () -> {
            if (observer.isAlive()) observer.removeOnPreDrawListener(listener);
            ViewTreeObserver current = pageView.getViewTreeObserver();
            if (current != observer && current.isAlive()) current.removeOnPreDrawListener(listener);
        });
        observer.addOnPreDrawListener(listener);
        pageView.invalidate();
    }

    /**
     * An event counts as usable only while the activity is alive and this tracker is still the one
     * registered for the page. When the tracker accepts it, the trace is logged with value 0 for
     * the failure and timeout events and 1 for all other events.
     */
    private void imageTrace(View pageView, ImagePreviewTracker tracker, String event) {
        if (tracker == null) return;
        boolean usable = !albumDisposed
                && !isFinishing()
                && !isDestroyed()
                && imageTraces.get(pageView) == tracker;
        if (tracker.recordEvent(event, pageView.getTag(), usable,
                views.get(currentPosition) == pageView)) {
            PerformanceLog.recordTrace(event, tracker.getToken(),
                    event.equals("image.preview.failure") || event.equals("image.preview.timeout") ? 0 : 1);
        }
    }

    /**
     * A file callback belongs to the page only when the tag still holds its token, the page is
     * attached, and the map still points to this exact target, so a replaced or cancelled download
     * is ignored.
     */
    private boolean ownsPreviewDownload(View pageView, Object token, SimpleTarget<File> target) {
        return !albumDisposed && !isFinishing() && !isDestroyed()
                && pageView.getTag() == token && pageView.getParent() != null
                && previewDownloads.get(pageView) == target;
    }

    /** The exact page, token and current position prevent stale preparation callbacks from animating UI. */
    private boolean validVideoPage(View pageView, Object token) {
        return !albumDisposed && !isFinishing() && !isDestroyed()
                && pageView.getParent() != null
                && pageView.getTag() == token
                && views.get(currentPosition) == pageView;
    }

    /**
     * Type 0 is an image; every other type goes to the video path.
     */
    private void preview(View currentView, MediaEntry entry) {
        if (entry.getType() == 0) {
            previewImage(currentView, entry);
        } else {
            previewVideo(currentView, entry);
        }
    }

    /**
     * Sets up click-to-close and long-press handlers, then hands the actual loading to
     * loadPreviewImage; the save button stays hidden.
     */
    private void previewImage(View currentView, MediaEntry entry) {
        PhotoView imageView = currentView.findViewById(R.id.photoView);
        ImageView saveImageView = currentView.findViewById(R.id.saveImageView);
        SubsamplingScaleImageView longImageView = (SubsamplingScaleImageView) currentView.findViewById(R.id.subsamplingScaleImageView);
        // The long-image check uses the entry's declared width and height; a long image is loaded
        // twice, once into the PhotoView and once as a file for the tiled view.
        boolean isLongImg = MediaUtils.isLongImg(entry.getWidth(), entry.getHeight());

        imageView.setVisibility(View.VISIBLE);
        longImageView.setVisibility(View.GONE);

        String uriImagePath = entry.getMediaUrl();

        saveImageView.setVisibility(View.GONE);
        saveImageView.setOnClickListener(v -> saveMediaToAlbum(entry, true));

        loadPreviewImage(currentView, entry, isLongImg);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageView.setOnLongClickListener(new ImageLongClickListener(this, entry, uriImagePath));
        longImageView.setOnClickListener(view -> finish());
        longImageView.setOnLongClickListener(new ImageEditLongClickListener(this, entry, uriImagePath));
    }

    private void loadPreviewImage(View currentView, MediaEntry entry,
                                  boolean longImage) {
        loadPreviewImage(currentView, entry, longImage, false);
    }

    /**
     * Order matters: earlier traces and downloads are cancelled, the views are cleared, and a new
     * token is set before anything new is requested, so callbacks of the earlier load fail their
     * token check. The retry button reloads with preferOriginal set whenever the entry has a
     * remote URL, bypassing the local copy.
     */
    private void loadPreviewImage(View currentView, MediaEntry entry,
                                  boolean longImage, boolean preferOriginal) {
        // Returns early while the activity is finishing or destroyed so no request is started
        // against a dying activity.
        if (albumDisposed || isFinishing() || isDestroyed()) return;
        cancelImageTrace(currentView);
        cancelPreviewDownload(currentView);
        PhotoView imageView = currentView.findViewById(R.id.photoView);
        SubsamplingScaleImageView longImageView = currentView.findViewById(
                R.id.subsamplingScaleImageView);
        ProgressBar loading = currentView.findViewById(R.id.loading);
        TextView retry = currentView.findViewById(R.id.chatPreviewRetry);
        Glide.with(imageView).clear(imageView);
        if (longImageView != null) {
            longImageView.setOnImageEventListener(null);
            longImageView.recycle();
        }
        // Identity of this load; callbacks compare with != against the tag, so only the same
        // Object instance passes.
        Object loadToken = new Object();
        currentView.setTag(loadToken);
        loading.setVisibility(View.VISIBLE);
        retry.setVisibility(View.GONE);
        retry.setOnClickListener(value -> loadPreviewImage(currentView, entry,
                longImage, !TextUtils.isEmpty(entry.getMediaUrl())));
        cancelPreviewTimeout(currentView);
        ImagePreviewTracker trace = null;
        PreviewTimeoutRunnable timeout = new PreviewTimeoutRunnable(this, currentView, loadToken, loading, trace, retry);
        previewTimeouts.put(currentView, timeout);
        // Watchdog of 35 seconds; the image or tile listeners cancel it on success or failure, and
        // the timeout handler otherwise shows retry.
        handler.postDelayed(timeout, 35000L);
        // Example: preferOriginal true uses getMediaUrl directly; otherwise preferredSource
        // chooses between the local path and the URL.
        String mediaUrl = preferOriginal ? entry.getMediaUrl() :
                ChatAttachmentInfo.existingFileOr(entry.getMediaLocalPath(), entry.getMediaUrl());
        // Media-asset URLs from a session that is not current are never requested; the page goes
        // straight to the retry state.
        if (MediaAssets.isMediaAssetUrl(entry.getMediaUrl())
                && !MediaSessions.getInstance().isCurrentSession(entry.getMediaUrl())) {
            loading.setVisibility(View.GONE);
            retry.setText(R.string.chat_preview_retry);
            retry.setVisibility(View.VISIBLE);
            return;
        }
        // True when a remote URL exists and the chosen source differs from it, that is when a
        // local copy was picked; the remote URL is then kept as a second request.
        boolean hasFullImage = !TextUtils.isEmpty(entry.getMediaUrl())
                && !mediaUrl.equals(entry.getMediaUrl());
        String thumbnailUrl = entry.getThumbnailUrl();
        // With no source at all, the thumbnail (if any) is shown with the thumbnail label,
        // otherwise only the retry label.
        if (TextUtils.isEmpty(mediaUrl)) {
            imageTrace(currentView, trace, "image.preview.failure");
            cancelPreviewTimeout(currentView);
            loading.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                Glide.with(this).load(thumbnailUrl).dontTransform()
                        .error(R.drawable.ic_chat_media_unavailable).into(imageView);
                retry.setText(R.string.chat_preview_thumbnail);
            } else {
                retry.setText(R.string.chat_preview_retry);
            }
            retry.setVisibility(View.VISIBLE);
            return;
        }
        boolean keepNativeImage = hasFullImage;
        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Drawable> target, boolean firstResource) {
                // A failure of the first source while a distinct remote URL exists is not
                // surfaced; returning false leaves the attached remote request to report instead.
                if (keepNativeImage && mediaUrl.equals(model)) return false;
                imageTrace(currentView, (ImagePreviewTracker) null, "image.preview.failure");
                // Long images return without showing retry because the tiled view's own listener
                // reports their outcome.
                if (currentView.getTag() != loadToken || albumDisposed || longImage) return true;
                cancelPreviewTimeout(currentView);
                loading.setVisibility(View.GONE);
                retry.setText(R.string.chat_preview_retry);
                retry.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target, DataSource dataSource,
                                           boolean firstResource) {
                // Results for an older token are swallowed by returning true so they never reach
                // the view.
                if (currentView.getTag() != loadToken || albumDisposed) return true;
                imageTrace(currentView, (ImagePreviewTracker) null, "image.preview.ready");
                switch (dataSource) {
                    case REMOTE: imageTrace(currentView, (ImagePreviewTracker) null, "image.preview.remote"); break;
                    case MEMORY_CACHE: imageTrace(currentView, (ImagePreviewTracker) null, "image.preview.memory"); break;
                    case RESOURCE_DISK_CACHE: imageTrace(currentView, (ImagePreviewTracker) null, "image.preview.resource.disk"); break;
                    case DATA_DISK_CACHE: imageTrace(currentView, (ImagePreviewTracker) null, "image.preview.data.disk"); break;
                    case LOCAL: imageTrace(currentView, (ImagePreviewTracker) null, "image.preview.local"); break;
                    default: break;
                }
                // For long images the loading state stays visible until the tiled view reports
                // onImageLoaded.
                if (!longImage) imageTracePredraw(currentView, (ImagePreviewTracker) null);
                if (!longImage) {
                    cancelPreviewTimeout(currentView);
                    loading.setVisibility(View.GONE);
                    retry.setVisibility(View.GONE);
                }
                return false;
            }
        };
        RequestManager manager = Glide.with(this);
        RequestBuilder<Drawable> thumbnail = manager.load(mediaUrl)
                .dontTransform()
                .addListener(requestListener);
        // A thumbnail request is attached only when the thumbnail differs from the main source, so
        // the same URL is not loaded twice.
        if (!TextUtils.isEmpty(thumbnailUrl) && !thumbnailUrl.equals(mediaUrl)) {
            thumbnail.thumbnail(Glide.with(this).load(thumbnailUrl).dontTransform());
        }
        // The remote request gets the same listener, so its own failure goes through the normal
        // retry path.
        if (keepNativeImage) {
            RequestBuilder<Drawable> original = Glide.with(this)
                    .load(entry.getMediaUrl())
                    .dontTransform()
                    .addListener(requestListener);
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                original.thumbnail(Glide.with(this).load(thumbnailUrl).dontTransform());
            }
            thumbnail.error(original);
        }
        thumbnail.into(imageView);
        // Ordinary images are finished here; the rest downloads the image as a file for the tiled
        // view.
        if (!longImage) {
            return;
        }
        SubsamplingScaleImageView.OnImageEventListener eventListener =
                new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onImageLoaded() {
                if (currentView.getTag() != loadToken || albumDisposed) return;
                imageTrace(currentView, (ImagePreviewTracker) null, "image.preview.tile.ready");
                imageTracePredraw(currentView, (ImagePreviewTracker) null);
                cancelPreviewTimeout(currentView);
                loading.setVisibility(View.GONE);
                retry.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onImageLoadError(Exception e) {
                showFailure();
            }

            @Override
            public void onTileLoadError(Exception e) {
                showFailure();
            }

            // On a tile or image failure the tiled view is hidden and the PhotoView, which may
            // already hold the bitmap, is shown again next to retry.
            private void showFailure() {
                if (currentView.getTag() != loadToken || albumDisposed) return;
                imageTrace(currentView, (ImagePreviewTracker) null, "image.preview.failure");
                cancelPreviewTimeout(currentView);
                loading.setVisibility(View.GONE);
                longImageView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                retry.setText(R.string.chat_preview_retry);
                retry.setVisibility(View.VISIBLE);
            }
        };
        longImageView.setOnImageEventListener(eventListener);
        RequestBuilder<File> fileRequest = Glide.with(this)
                .downloadOnly().load(mediaUrl);
        // The file request mirrors the image request: the remote URL is attached when a local
        // source was preferred.
        if (keepNativeImage) {
            fileRequest.error(Glide.with(this)
                    .downloadOnly().load(entry.getMediaUrl()));
        }
        SimpleTarget<File> fileTarget = new SimpleTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource,
                                        @Nullable Transition<? super File> transition) {
                if (!ownsPreviewDownload(currentView, loadToken, this)) return;
                imageTrace(currentView, (ImagePreviewTracker) null, "image.preview.file.ready");
                longImageView.setVisibility(View.VISIBLE);
                displayLongPic(Uri.fromFile(resource), longImageView);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (!ownsPreviewDownload(currentView, loadToken, this)) return;
                imageTrace(currentView, (ImagePreviewTracker) null, "image.preview.failure");
                cancelPreviewTimeout(currentView);
                loading.setVisibility(View.GONE);
                retry.setText(R.string.chat_preview_retry);
                retry.setVisibility(View.VISIBLE);
            }
        };
        // The target is stored before the request starts so that ownsPreviewDownload already
        // matches it when the first callback comes.
        previewDownloads.put(currentView, fileTarget);
        fileRequest.into(fileTarget);
    }

    /**
     * Ignores the call when the page has a newer token, is detached, or no longer shows loading.
     * Otherwise it cancels the trace and download and replaces the tag with a fresh Object, so any
     * late image or file callback of the expired token is dropped, then shows retry.
     */
    public void onPreviewTimeout(View pageView, Object token,
                                 ProgressBar loading, ImagePreviewTracker trace, TextView retry) {
        previewTimeouts.remove(pageView);
        if (albumDisposed || pageView.getTag() != token
                || pageView.getParent() == null
                || loading.getVisibility() != View.VISIBLE) {
            return;
        }
        imageTrace(pageView, trace, "image.preview.timeout");
        cancelImageTrace(pageView);
        cancelPreviewDownload(pageView);
        pageView.setTag(new Object());
        loading.setVisibility(View.GONE);
        retry.setText(R.string.chat_preview_retry);
        retry.setVisibility(View.VISIBLE);
    }

    /**
     * Configures zoom on the tiled view and opens the file with a fixed initial view state.
     */
    private void displayLongPic(Uri uri, SubsamplingScaleImageView longImg) {
        longImg.setQuickScaleEnabled(true);
        longImg.setZoomEnabled(true);
        longImg.setDoubleTapZoomDuration(100);
        longImg.setMinimumScaleType(2);
        longImg.setDoubleTapZoomDpi(2);
        longImg.setImage(ImageSource.uri(uri), new ImageViewState(
                0, new PointF(0, 0), 0));
    }

    /**
     * Gives the page a new token at once so callbacks from an earlier load of this page are
     * rejected. Playback starts only when the play button is tapped.
     */
    private void previewVideo(View currentView, MediaEntry entry) {
        currentView.setTag(new Object());
        PhotoView photoView = currentView.findViewById(R.id.photoView);
        ImageView saveImageView = currentView.findViewById(R.id.saveImageView);
        saveImageView.setVisibility(View.GONE);
        ProgressBar loading = currentView.findViewById(R.id.loading);

        // Show the local file, or else the thumbnail, as poster; the other one is the error fallback.
        String posterSource = ChatAttachmentInfo.existingFileOr(entry.getMediaLocalPath(), entry.getMediaUrl());
        // Example: a local file that exists gives poster = local path and fallback = thumbnail; no
        // local file but a thumbnail gives poster = thumbnail and fallback = the chosen source; no
        // thumbnail leaves both equal, so only the error drawable is attached.
        boolean localPoster = !TextUtils.isEmpty(posterSource) && new File(posterSource).isFile();
        String poster = localPoster || TextUtils.isEmpty(entry.getThumbnailUrl())
                ? posterSource : entry.getThumbnailUrl();
        RequestBuilder<Drawable> posterRequest = Glide.with(this)
                .load(poster).dontTransform();
        String lowerQualityPoster = localPoster ? entry.getThumbnailUrl() : posterSource;
        if (!TextUtils.isEmpty(lowerQualityPoster) && !lowerQualityPoster.equals(poster)) {
            RequestBuilder<Drawable> fallback = Glide.with(this)
                    .load(lowerQualityPoster)
                    .dontTransform()
                    .error(R.drawable.ic_chat_media_unavailable);
            posterRequest.error(fallback);
        } else {
            posterRequest.error(R.drawable.ic_chat_media_unavailable);
        }
        posterRequest.into(photoView);
        photoView.setOnLongClickListener(new MediaSaveLongClickListener(this, entry));
        VideoView videoView = currentView.findViewById(R.id.videoView);
        videoView.setVisibility(View.INVISIBLE);
        videoView.setOnLongClickListener(new MediaShareLongClickListener(this, entry));
        ProgressBar progress = currentView.findViewById(R.id.loading);
        progress.setVisibility(View.GONE);
        ImageView videoClose = currentView.findViewById(R.id.video_close);
        videoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView btnVideo = currentView.findViewById(R.id.btnVideo);
        btnVideo.setVisibility(View.VISIBLE);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new UrlFallback, so the download-once claim and the
                // diagnostics id start fresh for every attempt.
                UrlFallback fallback = new UrlFallback(entry.getMediaLocalPath(), entry.getMediaUrl());
                recordVideo(fallback, "open", TextUtils.isEmpty(entry.getMediaLocalPath()) ? "none" : "local",
                        entry.getMediaLocalPath(), 0, 0, 0);
                loadVideoSource(currentView, fallback, fallback.getResolvedUrl(), false);
            }
        });
    }

    /**
     * Picks how to play a source for the selected page: an empty source fails, a playable local
     * file or an existing cache file plays directly, and anything else is downloaded into
     * VIDEO_DIR. clearFile skips the cache lookup so a cache file that failed is fetched again.
     */
    private void loadVideoSource(View currentView, UrlFallback fallback, String source, boolean clearFile) {
        // Only the selected page may start loading; a neighbouring page that asks is ignored.
        if (albumDisposed || isFinishing() || isDestroyed() || views.get(currentPosition) != currentView) return;
        // New token for this attempt; the download and player callbacks carry it and drop out if
        // the page has moved on.
        Object apply = new Object();
        currentView.setTag(apply);
        if (TextUtils.isEmpty(source)) {
            videoFailure(currentView, apply, fallback);
            return;
        }

        currentView.findViewById(R.id.btnVideo).setVisibility(View.GONE);
        currentView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        if (UrlFallback.isPlayableFile(source)) {
            recordVideo(fallback, "select", "local", source, 0, 0, 0);
            playVideo(currentView, source, fallback, apply, false);
            return;
        }
        File cache = videoCache(source);
        if (!clearFile && UrlFallback.isPlayableFile(cache.getAbsolutePath())) {
            recordVideo(fallback, "select", "cache", cache.getAbsolutePath(), 0, 0, 0);
            playVideo(currentView, cache.getAbsolutePath(), fallback, apply, false);
            return;
        }
        // The fallback allows one download; a second attempt on the same fallback ends as a
        // failure instead of downloading again.
        if (!fallback.claimOnce()) {
            videoFailure(currentView, apply, fallback);
            return;
        }

        // Weak reference so a running download keeps no page alive; both callbacks re-check the
        // page and token on the main thread.
        WeakReference<View> viewRef = new WeakReference<>(currentView);
        recordVideo(fallback, "download", "download", null, 0, 0, 0);
        FileDownloader.download(source, StoragePaths.VIDEO_DIR, cache.getName(), new FileDownloader.DownloadProgressListener() {
            private int downloaded;

            @Override
            public void onHttpResult(int progress) {
                // Keeps the last HTTP result value so the failure and success diagnostics can
                // report it.
                downloaded = progress;
                recordVideo(fallback, "http", "download", null, 0, 0, progress);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFail() {
                GlobalContext.runOnMainThread(() -> {
                    View target = viewRef.get();
                    if (target != null && validVideoPage(target, apply)) {
                        recordVideo(fallback, "download_failure", "download", null, 0, 0, downloaded);
                        videoFailure(target, apply, fallback);
                    }
                });
            }

            @Override
            public void onSuccess(File file) {
                GlobalContext.runOnMainThread(() -> {
                    View target = viewRef.get();
                    if (target != null && validVideoPage(target, apply)) {
                        recordVideo(fallback, "downloaded", "download", file.getAbsolutePath(),
                                0, 0, downloaded);
                        playVideo(target, file.getAbsolutePath(), fallback, apply, true);
                    }
                });
            }
        });
    }

    /** Puts a fresh player on the page and starts playing the given source. */
    private void playVideo(View currentView, String source, UrlFallback fallback, Object token, boolean clearFile) {
        if (!validVideoPage(currentView, token)) return;
        // Stops the position updater before the player is replaced so it never reads a stopped
        // player.
        handler.removeCallbacks(runnable);
        videoView = replaceVideoPlayer(currentView);
        currentVideoView = currentView;
        currentView.findViewById(R.id.photoView).setVisibility(View.GONE);
        currentView.findViewById(R.id.btnVideo).setVisibility(View.GONE);
        initVideo(currentView, token,
                (mp, what, errorExtra) -> {
                    // Returning true marks the error as handled, including for stale players, so
                    // the default error behaviour does not run.
                    if (!validVideoPage(currentView, token) || currentVideoView != currentView) return true;
                    recordVideo(fallback, "error", videoSourceKind(fallback, source, clearFile),
                            source, what, errorExtra, 0);
                    String url = fallback.nextUrl(source, clearFile);
                    String detail = "playback.error what=" + what
                            + " extra=" + errorExtra
                            + " fresh=" + clearFile
                            + " fallback=" + !TextUtils.isEmpty(url);
                    if (!TextUtils.isEmpty(url)) {
                        recordVideo(fallback, "fallback", "download", null,
                                what, errorExtra, 0);
                        boolean nextFresh = source.equals(videoCache(url).getAbsolutePath());
                        Object nextToken = new Object();
                        currentView.setTag(nextToken);
                        resetVideoView(currentView);
                        handler.post(() -> {
                            if (validVideoPage(currentView, nextToken)) {
                                loadVideoSource(currentView, fallback, url, nextFresh);
                            }
                        });
                    } else {
                        videoFailure(currentView, token, fallback);
                    }
                    return true;
                }, fallback, source, clearFile);
        buttonPlay.setVisibility(View.GONE);
        buttonStop.setVisibility(View.VISIBLE);

        ProgressBar progress = currentView.findViewById(R.id.loading);
        progress.setVisibility(View.VISIBLE);
        View progressOverlay = currentView.findViewById(R.id.loading);
        progressOverlay.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(source);
        videoView.start();

        // These buttons live on the page and are rebound each time, so they always act on the
        // latest videoView.
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPlay.setVisibility(View.VISIBLE);
                buttonStop.setVisibility(View.GONE);
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        });
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPlay.setVisibility(View.GONE);
                buttonStop.setVisibility(View.VISIBLE);
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 0);
                videoView.start();
                // The duration is read again here because the player may not have reported it when
                // onPrepared ran.
                seekBar.setMax(videoView.getDuration());
            }
        });
    }

    /**
     * Resets the page and reports the failure, unless the page has meanwhile moved on
     * to another load token.
     */
    private void videoFailure(View currentView, Object token, UrlFallback fallback) {
        // Changes the tag before reset so any other pending callback for the same token stops as
        // well.
        if (!validVideoPage(currentView, token)) return;
        recordVideo(fallback, "terminal", "none", null, 0, 0, 0);
        currentView.setTag(new Object());
        resetVideoView(currentView);
        ToastUtils.showToast(getString(R.string.chat_preview_retry));
    }

    /**
     * Diagnostics label: a freshly downloaded file counts as "download", the cache file of the
     * original URL as "cache", anything else as "local".
     */
    private String videoSourceKind(UrlFallback fallback, String source, boolean clearFile) {
        if (clearFile) return "download";
        return source.equals(videoCache(fallback.getOriginalUrl()).getAbsolutePath())
                ? "cache" : "local";
    }

    /**
     * Example: a source whose extensionOf is "mov" maps to cacheName(source) + ".mov"; a source
     * with no extension gets ".mp4". The same source always maps to the same file, which is how
     * loadVideoSource finds earlier downloads.
     */
    private File videoCache(String source) {
        String extension = ChatAttachmentInfo.extension(source);
        String fileName = FileDownloader.cacheName(source) + (extension.isEmpty() ? ".mp4" : "." + extension);
        return new File(StoragePaths.VIDEO_DIR, fileName);
    }

    private void recordVideo(UrlFallback fallback, String event, String kind, String sourceClass,
                             int errorType, int errorExtra, int progress) {
        // The fallback's identity hash as eight hex digits, e.g. 0x1a2b gives "00001a2b", groups
        // all events of one play attempt.
        String id = String.format(Locale.ROOT, "%08x", System.identityHashCode(fallback));
        MediaDiagnostics.recordEvent(getApplicationContext(), id,
                quotedPreview ? "quote" : "message", event, kind,
                fallback.getOriginalUrl(), sourceClass, errorType, errorExtra, progress);
    }

    /**
     * Stops the page's VideoView and replaces it with a fresh instance at the same
     * position and with the same layout parameters.
     */
    private VideoView replaceVideoPlayer(View currentView) {
        VideoView old = currentView.findViewById(R.id.videoView);
        ViewGroup parent = (ViewGroup) old.getParent();
        int index = parent.indexOfChild(old);
        ViewGroup.LayoutParams params = old.getLayoutParams();
        old.setOnPreparedListener(null);
        old.setOnInfoListener(null);
        old.setOnCompletionListener(null);
        old.setOnErrorListener((mp, w, e) -> true);
        old.stopPlayback();
        parent.removeView(old);
        VideoView fresh = new VideoView(this);
        fresh.setId(R.id.videoView);
        fresh.setVisibility(View.INVISIBLE);
        parent.addView(fresh, index, params);
        // Long press on the new player is forwarded to the poster's long-press handler.
        fresh.setOnLongClickListener(v -> {
            View photo = currentView.findViewById(R.id.photoView);
            photo.performLongClick();
            return true;
        });
        return fresh;
    }

    /**
     * Puts the page back to poster plus play button. The position updater is stopped only when
     * this page owns the active video, so resetting a neighbour leaves a playing page untouched.
     */
    private void resetVideoView(View currentView) {
        PhotoView photoView = currentView.findViewById(R.id.photoView);
        ProgressBar progress = currentView.findViewById(R.id.loading);
        ImageView videoPlay = currentView.findViewById(R.id.btnVideo);
        VideoView videoView = currentView.findViewById(R.id.videoView);

        photoView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        videoPlay.setVisibility(View.VISIBLE);
        videoView.stopPlayback();
        if (currentVideoView == currentView) {
            handler.removeCallbacks(runnable);
        }
        currentView.findViewById(R.id.video_bottom).setVisibility(View.INVISIBLE);
        videoView.setVisibility(View.INVISIBLE);
    }

    /**
     * Example: entries of size 7 at currentPosition 2 give the subtitle "3 / 7"; type 1 titles the
     * page as video, any other type as image.
     */
    private void updateMediaIdentity() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        boolean hasEntry = entries != null && currentPosition >= 0
                && currentPosition < entries.size() && entries.get(currentPosition) != null;
        toolbar.setTitle(!hasEntry ? "图片与视频预览"
                : entries.get(currentPosition).getType() == 1 ? "视频预览" : "图片预览");
        toolbar.setSubtitle(hasEntry
                ? (currentPosition + 1) + " / " + entries.size()
                : "");
        View save = findViewById(R.id.im_media_v3_save);
        // Save is enabled only with no save running or waiting on permission, a matching message,
        // and either a local path that FileUtils.isFileExists accepts or a non-empty URL; disabled
        // it is shown at half opacity.
        boolean canSave = !albumSaving && pendingAlbumEntry == null && hasCurrentMediaMessage()
                && (FileUtils.isFileExists(entries.get(currentPosition).getMediaLocalPath())
                || !TextUtils.isEmpty(entries.get(currentPosition).getMediaUrl()));
        save.setEnabled(canSave);
        save.setAlpha(canSave ? 1f : 0.5f);
        findViewById(R.id.im_media_v3_forward).setEnabled(hasCurrentMediaMessage());
    }

    /**
     * Pages are inflated per entry type; only the page at currentPosition gets a full preview,
     * neighbours get a poster only.
     */
    private class MediaPagerAdapter extends PagerAdapter {
        private List<MediaEntry> entries;

        public MediaPagerAdapter(List<MediaEntry> items) {
            entries = items;
        }

        MediaEntry entryAt(int position) {
            return entries.get(position);
        }

        @Override
        public int getCount() {
            return entries == null ? 0 : entries.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Teardown order matters: timeouts, traces and downloads are released and the tag is
         * cleared before views are recycled, so any callback arriving afterwards fails its token
         * check.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // Release trace ownership first; callbacks after adapter destruction must be rejected.
            View pageView = (View) object;
            cancelPreviewTimeout(pageView);
            cancelImageTrace(pageView);
            cancelPreviewDownload(pageView);
            views.remove(position);
            pageView.setTag(null);
            if (previewRequests != null) {
                previewRequests.clear((ImageView) pageView.findViewById(R.id.photoView));
            }
            SubsamplingScaleImageView image = pageView.findViewById(R.id.subsamplingScaleImageView);
            if (image != null) {
                image.setOnImageEventListener(null);
                image.recycle();
            }
            VideoView video = pageView.findViewById(R.id.videoView);
            if (video != null) video.stopPlayback();
            container.removeView(pageView);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MediaEntry entry = entries.get(position);
            View view;
            if (entry.getType() == 0) {
                view = LayoutInflater.from(MMPreviewActivity.this).inflate(R.layout.activity_preview_photo, null);
            } else {
                view = LayoutInflater.from(MMPreviewActivity.this).inflate(R.layout.activity_preview_video, null);
            }
            // The page is registered in views before preview runs because preview and its
            // callbacks look the page up by position.
            container.addView(view);
            views.put(position, view);
            if (position == currentPosition) {
                preview(view, entry);
            } else {
                // Neighbour poster: the thumbnail, otherwise the preferred local or remote source.
                String poster = entry.getThumbnailUrl();
                if (TextUtils.isEmpty(poster)) {
                    poster = ChatAttachmentInfo.existingFileOr(entry.getMediaLocalPath(), entry.getMediaUrl());
                }
                Glide.with(MMPreviewActivity.this).load(poster).dontTransform()
                        .override(480, 480).into((ImageView) view.findViewById(R.id.photoView));
                View loading = view.findViewById(R.id.loading);
                if (loading != null) loading.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Binds the shared control fields to the controls of this page and installs player listeners
     * that check the token and currentVideoView before acting. Must run after replaceVideoPlayer,
     * since it looks up the new player by id. Finally it starts the position updater.
     */
    private void initVideo(View currentView, Object token,
                           MediaPlayer.OnErrorListener onErrorListener,
                           UrlFallback fallback, String source, boolean clearFile) {
        videoView = currentView.findViewById(R.id.videoView);
        videoView.setVisibility(View.INVISIBLE);
        buttonPlay = currentView.findViewById(R.id.buttonPlay);
        buttonStop = currentView.findViewById(R.id.buttonStop);
        textViewTime = currentView.findViewById(R.id.textViewTime);
        seekBar = currentView.findViewById(R.id.seekBar);
        textViewCurrentPosition = currentView.findViewById(R.id.textViewCurrentPosition);
        LinearLayout v_top = currentView.findViewById(R.id.video_top);
        LinearLayout v_bottom = currentView.findViewById(R.id.video_bottom);
        v_bottom.setVisibility(View.VISIBLE);

        buttonPlay.setVisibility(View.GONE);
        buttonStop.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!validVideoPage(currentView, token) || currentVideoView != currentView) return;
                recordVideo(fallback, "prepared", videoSourceKind(fallback, source, clearFile),
                        source, 0, 0, 0);
                textViewTime.setText(time(videoView.getDuration()));//得到总时间设置给进度条右侧
                seekBar.setMax(videoView.getDuration());
            }
        });
        // The poster and spinner are hidden only on the first rendered frame, not on prepare, so
        // no blank frame shows in between.
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
                    && currentVideoView == currentView
                    && validVideoPage(currentView, token)) {
                recordVideo(fallback, "frame", videoSourceKind(fallback, source, clearFile),
                        source, 0, 0, 0);
                currentView.findViewById(R.id.photoView).setVisibility(View.GONE);
                currentView.findViewById(R.id.loading).setVisibility(View.GONE);
            }
            return false;
        });

        //播放完毕的监听
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!validVideoPage(currentView, token) || currentVideoView != currentView) return;
                textViewCurrentPosition.setText(time(videoView.getDuration()));
                buttonPlay.setVisibility(View.VISIBLE);
                buttonStop.setVisibility(View.GONE);
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_bottom.getVisibility() == View.VISIBLE) {
                    v_top.setVisibility(View.GONE);
                    v_bottom.setVisibility(View.INVISIBLE);
                } else {
                    v_top.setVisibility(View.GONE);
                    v_bottom.setVisibility(View.VISIBLE);
                }
            }
        });
        videoView.setOnErrorListener(onErrorListener);
        // A seek applies only while playing; a drag on a paused video just moves the bar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (videoView.isPlaying()) {
                    videoView.seekTo(progress);
                }
            }
        });
        // Removing before posting keeps a single updater loop even when initVideo runs again.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 0);

    }

    Handler handler = new Handler();
    // 更新播放位置和进度的runnable
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int position = videoView.getCurrentPosition();
                //把当前位置设置给进度条
                seekBar.setProgress(position);
                //TextView显示当前时间   时间格式转换XX:XX
                textViewCurrentPosition.setText(time(videoView.getCurrentPosition()));
            }
            // 每100毫秒更新一次位置
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Example: 125000 ms gives "02:05". With a UTC+05:30 default zone and no UTC set, 0 ms would
     * print "30:00".
     */
    protected String time(long millionSeconds) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
        // A duration, not a wall-clock time: format it without a zone offset.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millionSeconds);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Invalid input (no items, position out of range, or an unusable context) returns without
     * starting anything. The record copies both lists and captures the current login scope. A
     * non-Activity context needs FLAG_ACTIVITY_NEW_TASK. If startActivity throws, the stored
     * record is removed before the exception is rethrown.
     */
    private static void launch(Context context,
                               List<MediaEntry> previewItems,
                               List<QueryMessageBean> messages, int position) {
        if (previewItems == null || previewItems.isEmpty()
                || position < 0 || position >= previewItems.size()) {
            return;
        }
        if (ImageLoader.isContextInvalid(context)) return;
        // The lists stay in process memory; only their key goes into the Intent.
        String launchId = UUID.randomUUID().toString();
        LAUNCHES.put(launchId, new LaunchRecord(
                previewItems, messages, position, currentPreviewScope()));
        Intent intent = new Intent(context, MMPreviewActivity.class);
        intent.putExtra(PREVIEW_LAUNCH_EXTRA, launchId);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException exception) {
            LAUNCHES.remove(launchId);
            throw exception;
        }
    }

    /**
     * Without messages, hasCurrentMediaMessage is always false, so save, forward and the menu stay
     * disabled.
     */
    public static void previewMedia(Context context, List<MediaEntry> previewItems, int current) {
        launch(context, previewItems, Collections.emptyList(), current);
    }

    /**
     * Opens a single quoted media item; a management quote opens only while its message is active.
     */
    public static void previewQuotedMedia(Context context, MediaEntry entry) {
        if (entry == null || ImageLoader.isContextInvalid(context)) return;
        Intent intent = new Intent(context, MMPreviewActivity.class);
        // An empty sourceGid skips the status check; a non-empty one opens only while the message
        // status is exactly "active".
        if (!entry.sourceGid.isEmpty() && !"active".equals(
                ManagementRepository.getOrCreate(context)
                        .getCurrentMessageStatus(entry.sourceGid, entry.sourceMessageId))) {
            return;
        }
        intent.putExtra(PREVIEW_SCOPE_EXTRA, currentPreviewScope());
        intent.putExtra(QUOTED_MEDIA_EXTRA, entry);
        intent.putExtra("management_quote_gid", entry.sourceGid);
        intent.putExtra("management_quote_message_id", entry.sourceMessageId);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens a read-only preview of at most nine media items.
     */
    public static void previewReadOnlyMedia(Context context,
                                            List<MediaEntry> previewItems,
                                            int current) {
        // The list is copied into an ArrayList so it can be stored as a Serializable extra.
        if (previewItems == null || previewItems.isEmpty()
                || previewItems.size() > 9
                || current < 0 || current >= previewItems.size()) {
            return;
        }
        if (ImageLoader.isContextInvalid(context)) return;
        ArrayList<MediaEntry> readOnlyItems = new ArrayList<>(previewItems);
        Intent intent = new Intent(context, MMPreviewActivity.class);
        intent.putExtra(PREVIEW_SCOPE_EXTRA, currentPreviewScope());
        intent.putExtra(READ_ONLY_MEDIA_EXTRA, readOnlyItems);
        intent.putExtra(READ_ONLY_POSITION_EXTRA, current);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previewRequests = Glide.with(this);
        Serializable readOnlyItems = getIntent() == null ? null
                : getIntent().getSerializableExtra(READ_ONLY_MEDIA_EXTRA);
        Serializable quotedItem = getIntent() == null ? null
                : getIntent().getSerializableExtra(QUOTED_MEDIA_EXTRA);
        // Quoted and read-only launches must carry their own scope and finish at once if it does
        // not match.
        quotedPreview = quotedItem instanceof MediaEntry || readOnlyItems instanceof ArrayList;
        if (quotedPreview) {
            previewLoginScope = getIntent().getStringExtra(PREVIEW_SCOPE_EXTRA);
            if (previewLoginScope == null
                    || !previewLoginScope.equals(currentPreviewScope())) {
                finish();
                return;
            }
            if (quotedItem instanceof MediaEntry) {
                entries = Collections.singletonList((MediaEntry) quotedItem);
                currentPosition = 0;
            } else {
                List<MediaEntry> snapshotItems = new ArrayList<>();
                for (Object item : (ArrayList<?>) readOnlyItems) {
                    if (item instanceof MediaEntry) {
                        snapshotItems.add((MediaEntry) item);
                    }
                }
                entries = snapshotItems;
                currentPosition = getIntent().getIntExtra(
                        READ_ONLY_POSITION_EXTRA, 0);
            }
            messages = Collections.emptyList();
        } else {
            previewLaunch = getIntent() == null
                    ? null : getIntent().getStringExtra(PREVIEW_LAUNCH_EXTRA);
            // A launch record taken with a null or unknown id leaves entries null, which the later
            // check turns into finish().
            LaunchRecord launch = LAUNCHES.take(previewLaunch);
            if (launch != null) {
                entries = launch.entries;
                messages = launch.messages;
                currentPosition = launch.position;
                previewLoginScope = launch.scope;
            }
        }
        if (savedInstanceState != null) {
            previewLoginScope = savedInstanceState.getString(
                    PREVIEW_SCOPE_EXTRA, previewLoginScope);
            currentPosition = savedInstanceState.getInt(
                    PREVIEW_POSITION_STATE, currentPosition);
        }
        if (previewLoginScope == null
                || !previewLoginScope.equals(currentPreviewScope())
                || entries == null || entries.isEmpty()
                || currentPosition < 0 || currentPosition >= entries.size()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_mm_preview);
        ToolBarOptions options = new ToolBarOptions();
        options.navigateId = R.drawable.nim_actionbar_white_back_icon;
        setToolBar(options);
        views = new SparseArray<>(3);
        viewPager = findViewById(R.id.viewPager);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.im_media_v3_canvas)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.im_media_v3_canvas)
                .init();
        SystemBarSafeArea.install(findViewById(R.id.media_preview_root),
                findViewById(R.id.media_preview_root), false, true);
        adapter = new MediaPagerAdapter(entries);
        viewPager.setAdapter(adapter);
        // One page on each side, so at most three pages and three views entries exist at once.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(pageChangeListener);
        updateMediaIdentity();
        findViewById(R.id.im_media_v3_save).setOnClickListener(
                view -> performVisibleMediaAction(2));
        findViewById(R.id.im_media_v3_forward).setOnClickListener(
                view -> performVisibleMediaAction(1));
        if (currentPosition == 0) {
            // No page selection is reported for the initial page 0, so preview it once it exists.
            viewPager.post(() -> {
                View initial = views.get(0);
                if (initial != null && initial.getTag() == null) {
                    // The null-tag check skips the call when a preview already gave the page a
                    // token.
                    pageChangeListener.onPageSelected(0);
                }
            });
        } else {
            viewPager.setCurrentItem(currentPosition);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_item_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        albumDisposed = true;
        for (View pageView : new ArrayList<>(previewDownloads.keySet())) {
            cancelPreviewDownload(pageView);
        }
        for (View pageView : new ArrayList<>(imageTraces.keySet())) {
            cancelImageTrace(pageView);
        }
        previewTimeouts.clear();
        pendingAlbumEntry = null;
        if (albumProgress != null) {
            albumProgress.dismiss();
        }
        albumProgress = null;
        albumExecutor.shutdown();
        super.onDestroy();
        if (previewLaunch != null) {
            if (!isChangingConfigurations() || quotedPreview || entries == null) {
                LAUNCHES.remove(previewLaunch);
            } else {
                LAUNCHES.put(previewLaunch, new LaunchRecord(
                        entries, messages, currentPosition, previewLoginScope));
            }
        }
        entries = null;
        messages = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Fast repeated taps and positions without a message are ignored before the dialog opens.
        if (item.getItemId() == R.id.btn_right) {
            if (BaseUtil.isFastClick()) return true;
            if (!hasCurrentMediaMessage()) return true;
            showBottomDialog(messages.get(currentPosition).getContent_type());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The more-actions item is shown only when the current position has a message.
        btn_right = menu.findItem(R.id.btn_right);
        if (btn_right != null) {
            btn_right.setVisible(hasCurrentMediaMessage());
            btn_right.setTitle("更多媒体操作");
            btn_right.setIcon(R.mipmap.photo_more);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Scope and position survive recreation and override the values from the Intent or launch
        // record.
        outState.putString(PREVIEW_SCOPE_EXTRA, previewLoginScope);
        outState.putInt(PREVIEW_POSITION_STATE, currentPosition);
    }

    public void setToolBar(ToolBarOptions options) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.im_media_v3_on_canvas));
        toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.im_media_v3_secondary));
        if (options.titleId != 0) {
            toolbar.setTitle(options.titleId);
        }
        if (!TextUtils.isEmpty(options.titleString)) {
            toolbar.setTitle(options.titleString);
        }
        if (options.logoId != 0) {
            toolbar.setLogo(options.logoId);
        }

        this.setSupportActionBar(toolbar);

        // Without isNeedNavigate no navigation icon or click handler is set.
        if (options.isNeedNavigate) {
            toolbar.setNavigationIcon(options.navigateId);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MMPreviewActivity.this.finish();
                }
            });
        }
    }

    /**
     * Decodes a local file that FileUtils.isFileExists accepts; otherwise uses or downloads an
     * IMAGE_DIR copy named cacheName(url) plus the part from the last dot, e.g. ".png" for
     * ".../a.png", or ".jpg" when the last path segment has no dot.
     */
    final void scanQrcodeFromMedia() {
        MediaEntry entry = entries.get(currentPosition);
        if (FileUtils.isFileExists(entry.getMediaLocalPath())) {
            decodeQrcodeFile(new File(entry.getMediaLocalPath()));
            return;
        }
        String mediaUrl = entry.getMediaUrl();
        if (TextUtils.isEmpty(mediaUrl)) {
            ToastUtils.showToast("无二维码!");
            return;
        }
        String suffix = FileIconUtils.getSuffix(mediaUrl);
        String fname = FileDownloader.cacheName(mediaUrl) + (suffix.isEmpty() ? ".jpg" : suffix);
        File file = new File(StoragePaths.IMAGE_DIR, fname);
        if (file.exists()) {
            decodeQrcodeFile(file);
        } else {
            FileDownloader.download(mediaUrl, StoragePaths.IMAGE_DIR, fname, new FileDownloader.DownloadCompleteListener() {
                @Override
                public void onComplete(File file) {
                    if (isFinishing()) return;
                    decodeQrcodeFile(file);
                }
            });
        }
    }

    /**
     * Decoding runs on a plain thread; the result is ignored when the activity is finishing by
     * then.
     */
    private void decodeQrcodeFile(File file) {
        // Decode off the main thread, then handle the result on the UI thread.
        new Thread(() -> {
            Result result = QrImageDecoder.decode(this, Uri.fromFile(file));
            runOnUiThread(() -> {
                if (isFinishing()) return;
                if (result != null) {
                    resultTo(this, result.getText());
                } else {
                    ToastUtils.showToast("无二维码!");
                }
            });
        }).start();
    }

    /**
     * requestCode 1 runs forward and 2 runs save directly, without showing the dialog.
     */
    private void performVisibleMediaAction(int requestCode) {
        if (!hasCurrentMediaMessage() || BaseUtil.isFastClick()) return;
        showBottomDialog(messages.get(currentPosition).getContent_type(), requestCode);
    }

    /**
     * Quoted previews never count as message-bound, even when their lists line up.
     */
    final boolean hasCurrentMediaMessage() {
        return !quotedPreview && entries != null && messages != null
                && currentPosition >= 0 && currentPosition < entries.size()
                && currentPosition < messages.size()
                && entries.get(currentPosition) != null
                && messages.get(currentPosition) != null;
    }

    private void showBottomDialog(int itemType) {
        showBottomDialog(itemType, 0);
    }

    /**
     * Content type 3 gets scan, save as image, forward and edit; every other type saves with image
     * false, and its scan and edit do nothing. Each action re-checks hasCurrentMediaMessage
     * because the page or lists can change while the dialog is open.
     */
    private void showBottomDialog(int itemType, int requestCode) {
        if (!hasCurrentMediaMessage()) return;
        MediaEntry entry = entries.get(currentPosition);
        String uriImagePath = entry.getMediaUrl();
        BottomImgExtDialog dialog = new BottomImgExtDialog(this, R.style.CommonDialog,
                messages.get(currentPosition));
        if (itemType == 3) {
            dialog.actions = new BottomImgExtDialog.BottomDialogActions() {
                @Override
                public void onScanQrcode() {
                    scanQrcodeFromMedia();
                    dialog.dismiss();
                }

                @Override
                public void onSave() {
                    if (!hasCurrentMediaMessage()) return;
                    dialog.dismiss();
                    saveMediaToAlbum(entry, true);
                }

                @Override
                public void onForward() {
                    if (!hasCurrentMediaMessage()) return;
                    ChooseSessionNewActivity.startAction(MMPreviewActivity.this, messages.get(currentPosition), false);
                    dialog.dismiss();
                }

                @Override
                public void edit() {
                    if (!hasCurrentMediaMessage()) return;
                    // Without a local file accepted by FileUtils.isFileExists, the image is
                    // downloaded into IMAGE_DIR first and the editor opens when the download
                    // completes.
                    if (!FileUtils.isFileExists(entry.getMediaLocalPath())) {
                        String suffix = FileIconUtils.getSuffix(uriImagePath);
                        String fname = FileDownloader.cacheName(uriImagePath) + (suffix.isEmpty() ? ".jpg" : suffix);
                        File file = new File(StoragePaths.IMAGE_DIR, fname);
                        FileDownloader.download(entry.getMediaUrl(),
                                StoragePaths.IMAGE_DIR, fname, new FileDownloader.DownloadCompleteListener() {
                            @Override
                            public void onComplete(File downloaded) {
                                if (isFinishing() || isDestroyed() || !hasCurrentMediaMessage()) return;
                                Uri uri = Uri.fromFile(file);
                                Intent intent = new Intent(MMPreviewActivity.this, PictureEditActivity.class);
                                intent.putExtra("image_uri", uri);
                                intent.putExtra("fromAlum", false);
                                intent.putExtra("isFromNewTribe", true);
                                intent.putExtra("request_data_message", messages.get(currentPosition).getContent());
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        final Uri uri = Uri.fromFile(new File(entry.getMediaLocalPath()));
                        Intent intent = new Intent(MMPreviewActivity.this, PictureEditActivity.class);
                        intent.putExtra("image_uri", uri);
                        intent.putExtra("fromAlum", false);
                        intent.putExtra("isFromNewTribe", true);
                        intent.putExtra("request_data_message", messages.get(currentPosition).getContent());
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }
            };
        } else {
            dialog.actions = new BottomImgExtDialog.BottomDialogActions() {
                @Override
                public void onScanQrcode() {
                }

                @Override
                public void onSave() {
                    if (!hasCurrentMediaMessage()) return;
                    dialog.dismiss();
                    saveMediaToAlbum(entry, false);
                }

                @Override
                public void onForward() {
                    if (!hasCurrentMediaMessage()) return;
                    ChooseSessionNewActivity.startAction(MMPreviewActivity.this, messages.get(currentPosition), false);
                    dialog.dismiss();
                }

                @Override
                public void edit() {
                    if (!hasCurrentMediaMessage()) return;
                }
            };
        }
        // requestCode 0 shows the dialog; 1 and 2 run an action of the same dialog without showing
        // it.
        if (requestCode == 1) {
            dialog.actions.onForward();
        } else if (requestCode == 2) {
            dialog.actions.onSave();
        } else {
            dialog.show();
        }
    }

    /**
     * Gate order: activity alive, no save running or waiting, not already saved in this activity.
     * Then, on API 23 to 28, the write permission is requested with the entry parked in
     * pendingAlbumEntry. After that a non-empty local file is exported, and otherwise an http(s)
     * URL is downloaded or reused from cache.
     */
    final void saveMediaToAlbum(MediaEntry entry, boolean image) {
        if (albumDisposed || isFinishing() || entry == null) return;
        if (albumSaving || pendingAlbumEntry != null) {
            ToastUtils.showToast("正在保存，请稍候");
            return;
        }

        String mediaUrl = entry.getMediaUrl();
        String localPath = entry.getMediaLocalPath();
        String mediaKey = (image ? "image:" : "video:")
                + (!TextUtils.isEmpty(mediaUrl) ? mediaUrl : localPath);
        if (savedAlbumMedia.contains(mediaKey)) {
            ToastUtils.showToast("已保存到相册");
            return;
        }

        // From Android 6 up to Android 9 the storage permission is requested first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingAlbumEntry = entry;
            pendingAlbumIsImage = image;
            // Refreshing here disables the save button while the permission dialog is open.
            updateMediaIdentity();
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ALBUM_PERMISSION_REQUEST);
            return;
        }

        File localFile = TextUtils.isEmpty(localPath) ? null : new File(localPath);
        // albumSaving is set before the progress dialog opens so completeAlbumSave is the only
        // place that clears it.
        albumSaving = true;
        updateMediaIdentity();
        albumProgress = new MaterialDialog.Builder(this)
                .content("正在保存到相册...").progress(true, 100).cancelable(false).build();
        albumProgress.show();
        if (localFile != null && localFile.isFile() && localFile.length() > 0) {
            exportAlbumFile(localFile, image, mediaKey);
            return;
        }

        // Only http(s) URLs with a host are downloaded; anything else fails the save.
        try {
            Uri uri = Uri.parse(mediaUrl == null ? "" : mediaUrl);
            if (!("http".equalsIgnoreCase(uri.getScheme())
                    || "https".equalsIgnoreCase(uri.getScheme()))
                    || TextUtils.isEmpty(uri.getHost())) {
                completeAlbumSave(false, mediaKey);
                return;
            }
            String path = uri.getPath();
            String fbname = image ? ".jpg" : ".mp4";
            // Example: path "/m/a.PNG" keeps ".PNG"; "/m.v/file" has its last dot before the last
            // slash, so the default ".jpg" or ".mp4" is used; an extension longer than five
            // characters also falls back.
            if (path != null && path.lastIndexOf('.') > path.lastIndexOf('/')) {
                String extension = path.substring(path.lastIndexOf('.'));
                if (extension.matches("\\.[a-zA-Z0-9]{1,5}")) {
                    fbname = extension;
                }
            }
            String filename = FileDownloader.cacheName(mediaUrl) + fbname;
            String targetDir = image ? StoragePaths.IMAGE_DIR : StoragePaths.VIDEO_DIR;
            File cachedFile = new File(targetDir, filename);
            // A non-empty earlier download under the same name is reused without downloading
            // again.
            if (cachedFile.isFile() && cachedFile.length() > 0) {
                exportAlbumFile(cachedFile, image, mediaKey);
                return;
            }
            FileDownloader.DownloadFileListener downloadCallback;
            downloadCallback = new FileDownloader.DownloadFileListener() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess(File file) {
                    runOnUiThread(() -> {
                        if (albumDisposed || isFinishing()) return;
                        exportAlbumFile(file, image, mediaKey);
                    });
                }

                @Override
                public void onFail() {
                    runOnUiThread(() -> completeAlbumSave(false, mediaKey));
                }
            };
            FileDownloader.download(mediaUrl, targetDir, filename,
                    downloadCallback);
        } catch (RuntimeException exception) {
            completeAlbumSave(false, mediaKey);
        }
    }

    /**
     * Re-checks albumDisposed on the executor thread so no gallery write starts after onDestroy.
     */
    private void exportAlbumFile(File source, boolean image, String mediaKey) {
        if (albumDisposed || isFinishing()) return;
        // Save on the background executor, holding only the application context.
        Context appContext = getApplicationContext();
        albumExecutor.execute(() -> {
            if (albumDisposed) return;
            boolean saved = MediaFileUtils.saveToGallery(appContext, source, image);
            runOnUiThread(() -> completeAlbumSave(saved, mediaKey));
        });
    }

    /**
     * Clears the saving state and dismisses progress; only a success is remembered, so a failed
     * save can be tried again.
     */
    private void completeAlbumSave(boolean saved, String mediaKey) {
        if (albumDisposed || isFinishing()) return;
        albumSaving = false;
        if (albumProgress != null) {
            albumProgress.dismiss();
            albumProgress = null;
        }
        if (saved) savedAlbumMedia.add(mediaKey);
        updateMediaIdentity();
        ToastUtils.showToast(saved ? "已保存到相册" : "保存失败，请检查文件和存储空间后重试");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != ALBUM_PERMISSION_REQUEST || albumDisposed) return;
        // pendingAlbumEntry is cleared before the retry, since saveMediaToAlbum would otherwise
        // refuse while an entry is pending.
        MediaEntry entry = pendingAlbumEntry;
        boolean image = pendingAlbumIsImage;
        pendingAlbumEntry = null;
        updateMediaIdentity();
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveMediaToAlbum(entry, image);
        } else {
            ToastUtils.showToast("需要存储权限才能保存到相册");
        }
    }

    public void applyNewJoinTeam(Context context, String gid) {
        GroupQrJoinHelper.openGroupQr(context, gid);
    }

    /**
     * Handles a scanned QR code: an in-app payload opens a user or group, an http(s) link
     * is opened as a web page. The scanner's result comes here too (ScanJoinHelper.onScanned).
     */
    public static void resultTo(Activity activity, String result) {
        if (result.contains("launchApp") && result.contains("?mobid=") && result.contains("&p=")) {
            String[] split = result.split("&");
            if (split != null && split.length > 0) {
                for (String s : split) {
                    if (s.startsWith("p=")) {
                        String encodedPayload = QrPayload.extract(s);
                        if (TextUtils.isEmpty(encodedPayload))
                            continue;
                        String resultStr = "";
                        try {
                            resultStr = InnerAES.decrypt(encodedPayload, "YOUR_AES_KEY_16B", "UTF-8");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        if (TextUtils.isEmpty(resultStr)) {
                            ToastUtils.showToast("无效的二维码");
                            return;
                        }
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(resultStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            if (jsonObject.opt("tag") != null) {
                                String idstr = "";
                                // Without an "id" key idstr stays empty and the tag still selects
                                // an action; an "id" that renders as empty stops handling.
                                if (jsonObject.opt("id") != null) {
                                    idstr = jsonObject.opt("id").toString();
                                    if (TextUtils.isEmpty(idstr)) {
                                        return;
                                    }
                                }
                                //扫个人二维码和群二维码
                                switch (jsonObject.opt("tag").toString()) {
                                    case "0"://扫个人二维码
                                        UserDataActivity.startAction(activity, idstr);
                                        break;
                                    case "3"://扫群二维码
                                        GroupQrJoinHelper.startGroupQrJoin(
                                                activity, idstr,
                                                jsonObject.optString("qrToken", ""));
                                        break;
                                }
                            }
                        } else {
                            ToastUtils.showToast("无效的二维码");
                        }

                    }
                }
            }
        } else {
            Uri uri = Uri.parse(result);
            if (!("http".equalsIgnoreCase(uri.getScheme())
                    || "https".equalsIgnoreCase(uri.getScheme()))
                    || TextUtils.isEmpty(uri.getHost())) {
                ToastUtils.showToast("无效的二维码");
                return;
            }
            Intent intent = new Intent(activity, X5WebViewActivity.class);
            intent.putExtra("url", result);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Lists are copied on creation so later changes by the caller do not reach the preview; null
     * messages become an empty list.
     */
    private static final class LaunchRecord {
        final List<MediaEntry> entries;
        final List<QueryMessageBean> messages;
        final int position;
        final String scope;

        LaunchRecord(List<MediaEntry> launchEntries,
                     List<QueryMessageBean> launchMessages,
                     int launchPosition, String launchScope) {
            entries = new ArrayList<>(launchEntries);
            messages = launchMessages == null ? Collections.emptyList()
                    : new ArrayList<>(launchMessages);
            position = launchPosition;
            scope = launchScope;
        }
    }

    @Override
    @SuppressLint("CheckResult")
    protected void onResume() {
        super.onResume();
        if (previewLoginScope != null
                && !previewLoginScope.equals(currentPreviewScope())) {
            finish();
            return;
        }
        if (entries != null) {
            for (MediaEntry entry : entries) {
                if (MediaAssets.isMediaAssetUrl(entry.getMediaUrl())
                        && !MediaSessions.getInstance()
                        .isCurrentSession(entry.getMediaUrl())) {
                    finish();
                    return;
                }
            }
        }
    }
}
