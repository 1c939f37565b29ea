/*
 * Builds an automatic group avatar for an ImageView and posts the result to every view showing
 * that group. A load fetches group info on localExecutor, then the member list, then composes the
 * member avatars into one bitmap on composeExecutor. Per-group state lives in one access-ordered
 * map of AvatarRequest objects, guarded by synchronizing on that map. Each load bumps the
 * request's version, and every asynchronous step rechecks it through isRequestCurrent, so replies
 * from a superseded, reset or other-user load are dropped. A load always ends in finishRequest,
 * which clears the loading flag, cancels the 30 s timeout and may schedule a retry.
 */
package com.jalrino.talk.ui.design;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.netease.nim.uikit.glide.ImageLoaderUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Composes and caches automatic group avatars from the group's member avatars.
 */
public final class GroupAvatarLoader {

    /**
     * Wait after a load that last succeeded before another load may start. After a failure the
     * wait is 2000 ms instead; loadGroupAvatar picks between the two.
     */
    private static final long RETRY_WINDOW_MS = 15000;
    /**
     * Runs view updates, the 30 s timeouts and the delayed retries on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs bitmap composition. It is kept apart from localExecutor, so rendering and group lookups
     * never compete for the same threads or queue slots.
     */
    private static final ExecutorService composeExecutor = newBoundedExecutor("mina-group-compose");
    private static final ExecutorService localExecutor = newBoundedExecutor("mina-group-local");
    /**
     * The third argument true selects access order, so get and put move an entry to the end and
     * iteration starts at the least recently used request. The 128-entry eviction relies on this
     * order.
     */
    private static final Map<String, AvatarRequest> requests = new LinkedHashMap<>(16, 0.75F, true);
    /**
     * User whose requests currently fill the map. When a different user is signed in, the next
     * load clears them all.
     */
    private static String userKey;

    private GroupAvatarLoader() {
    }

    /**
     * Two threads and a 32-slot queue. Once both threads are busy and the queue is full,
     * AbortPolicy makes execute throw RejectedExecutionException, which callers turn into a failed
     * request. Because of allowCoreThreadTimeOut, idle threads exit after 30 s.
     */
    private static ExecutorService newBoundedExecutor(String threadName) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
            2,
            2,
            30L,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(32),
            runnable -> new Thread(runnable, threadName),
            new ThreadPoolExecutor.AbortPolicy()
        );
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Invalidates any pending avatar binding on the view.
     */
    public static void clearAvatarTag(ImageView imageView) {
        // A fresh Object never matches the tag saved in any AvatarTarget, because isTargetValid
        // compares by identity. Every pending target for this view therefore skips its bitmap.
        imageView.setTag(R.id.im_auto_group_avatar_binding, new Object());
    }

    /**
     * Invalidates the pending load and the cached signature of one group for the current user.
     */
    public static void resetGroupAvatar(String groupId) {
        synchronized (requests) {
            for (Map.Entry<String, AvatarRequest> entry : requests.entrySet()) {
                // The key is rebuilt with the current user id, so a request made under another
                // user is left untouched.
                if (entry.getKey().equals(ChatManager.Instance().getUserId() + "|" + groupId + "|automatic")) {
                    AvatarRequest request = entry.getValue();
                    request.lastFailureMillis = 0L;
                    // Bumping the version makes every callback still in flight fail
                    // isRequestCurrent. Clearing lastKey forces the next compose to render again
                    // even if the members are unchanged. Zeroing lastFailureMillis lets the next
                    // load skip the retry wait. The cached bitmap is kept and shown meanwhile.
                    request.version++;
                    request.loading = false;
                    request.retryCount = 0;
                    request.lastKey = null;
                    if (request.timeoutTask != null) {
                        mainHandler.removeCallbacks(request.timeoutTask);
                    }
                }
            }
        }
    }

    /**
     * Shows any cached avatar at once and registers the view as a target. A new load chain starts
     * unless one is already running or the retry wait has not passed. The method returns without
     * doing anything when the user or group id is missing, or when groupAvatar is a non-empty URL
     * that isGroupAvatarUrl rejects.
     */
    public static void loadGroupAvatar(ImageView imageView, String groupAvatar, String groupId) {
        String currentUserId = ChatManager.Instance().getUserId();
        if (currentUserId == null || currentUserId.isEmpty()
            || groupId == null || groupId.isEmpty()) {
            return;
        }

        if (groupAvatar != null && !groupAvatar.isEmpty()
            && !GroupAvatarUtils.isGroupAvatarUrl(groupAvatar)) {
            return;
        }
        // Key format is userId|groupId|automatic, matched exactly by resetGroupAvatar and
        // isRequestCurrent.
        String tileKey = currentUserId + "|" + groupId + "|automatic";
        // The tag is captured now. A later rebind or clearAvatarTag changes the view's tag, which
        // invalidates this target.
        Object bindingTag = imageView.getTag(R.id.im_auto_group_avatar_binding);
        AvatarTarget target = new AvatarTarget(imageView, bindingTag);
        Context appContext = imageView.getContext().getApplicationContext();
        final AvatarRequest currentRequest;
        final long version;
        synchronized (requests) {
            // On a user switch, every old request gets a new version and loses its timeout before
            // the map is emptied. Late callbacks for the old user then find nothing to update.
            if (!Objects.equals(userKey, currentUserId)) {
                for (AvatarRequest old : requests.values()) {
                    old.version++;
                    old.loading = false;
                    if (old.timeoutTask != null) {
                        mainHandler.removeCallbacks(old.timeoutTask);
                    }
                }
                requests.clear();
                userKey = currentUserId;
            }
            AvatarRequest request = requests.get(tileKey);
            if (request == null) {
                // The map holds at most 128 requests. The first idle entry in least-recently-used
                // order is evicted. If all 128 are loading, this view is not bound at all.
                if (requests.size() >= 128) {
                    for (Map.Entry<String, AvatarRequest> entry : requests.entrySet()) {
                        if (!entry.getValue().loading) {
                            requests.remove(entry.getKey());
                            break;
                        }
                    }
                    if (requests.size() >= 128) {
                        return;
                    }
                }
                request = new AvatarRequest();
                request.userId = currentUserId;
                request.groupId = groupId;
                requests.put(tileKey, request);
            }
            currentRequest = request;
            // A cached bitmap is shown even if it is incomplete; only complete ones are traced as
            // cache hits. The load below may still replace it.
            if (currentRequest.avatar != null) {
                long traceStart = PerformanceLog.now();
                showBitmap(target, currentRequest.avatar);
                if (currentRequest.complete) {
                    PerformanceLog.recordTrace("group.avatar.cached", traceStart, 1);
                }
            }
            // Drops targets whose view was collected or rebound, and any older entry for this same
            // view. Each view thus keeps one target carrying its latest tag.
            Iterator<AvatarTarget> iterator = currentRequest.targets.iterator();
            while (iterator.hasNext()) {
                AvatarTarget item = iterator.next();
                ImageView itemView = item.viewRef.get();
                if (itemView == null || itemView == imageView
                    || itemView.getTag(R.id.im_auto_group_avatar_binding) != item.tag) {
                    iterator.remove();
                }
            }
            // A request keeps at most 64 targets. A view beyond that still got the cached bitmap
            // above but receives no newly composed one.
            if (currentRequest.targets.size() < 64) {
                currentRequest.targets.add(target);
            }
            // A running load paints this view when it finishes, because the target was added
            // above.
            if (currentRequest.loading) {
                return;
            }
            // lastFailureMillis is stamped on success too. Example: a load failed 1500 ms ago, so
            // succeeded is false, the delay is 2000 ms and this call returns. A call at 2500 ms
            // starts a new load.
            long retryDelay = currentRequest.succeeded
                ? RETRY_WINDOW_MS : 2000L;
            if (currentRequest.lastFailureMillis > 0
                && System.currentTimeMillis() - currentRequest.lastFailureMillis < retryDelay) {
                return;
            }
            currentRequest.loading = true;
            currentRequest.startTime = PerformanceLog.now();
            // The version taken here identifies this load. Every later step passes it to
            // isRequestCurrent.
            version = ++currentRequest.version;
            if (requests.size() > 128) {
                Iterator<Map.Entry<String, AvatarRequest>> entryIterator = requests.entrySet().iterator();
                while (requests.size() > 128 && entryIterator.hasNext()) {
                    if (!entryIterator.next().getValue().loading) {
                        entryIterator.remove();
                    }
                }
            }
            // The timeout bumps the version before failing the load. This makes all callbacks of
            // the timed-out load stale, while the new value still passes the check inside
            // finishRequest.
            currentRequest.timeoutTask = () -> {
                synchronized (requests) {
                    if (currentRequest.loading && currentRequest.version == version) {
                        failRequest(currentRequest, ++currentRequest.version);
                    }
                }
            };
        }
        // Posted outside the lock. It fails the load if nothing has finished it within 30 s.
        mainHandler.postDelayed(currentRequest.timeoutTask, 30000);

        try {
            // Rechecked on the worker, since a reset or user switch may have happened while the
            // task was queued.
            localExecutor.execute(() -> {
                if (!isRequestCurrent(currentRequest, version)) {
                    return;
                }
                // A RuntimeException from the lookup fails the load at once, instead of leaving
                // loading true until the timeout.
                try {
                    requestGroupInfo(appContext,
                        currentRequest, groupId, version, false);
                } catch (RuntimeException exception) {
                    String failure = "Group portrait DAO failed: " + exception.getClass().getSimpleName();
                    failRequest(currentRequest, version);
                }
            });
        } catch (RejectedExecutionException exception) {
            // A full executor fails the load immediately, and finishRequest may then schedule a
            // retry.
            failRequest(currentRequest, version);
        }
    }

    /**
     * True only while the request still has this version, belongs to the signed-in user and is
     * still the map entry for its key. An evicted or replaced request fails the last test.
     */
    static boolean isRequestCurrent(AvatarRequest request, long version) {
        synchronized (requests) {
            return request.version == version
                && request.userId.equals(ChatManager.Instance().getUserId())
                && requests.get(request.userId + "|" + request.groupId + "|automatic") == request;
        }
    }

    /**
     * The refresh flag goes both to getGroupInfo and to GroupInfoCallback. That callback retries
     * once with refresh true after a failed lookup.
     */
    static void requestGroupInfo(Context appContext, AvatarRequest request, String groupId,
                                 long version, boolean refresh) {
        if (!isRequestCurrent(request, version)) {
            return;
        }
        ChatManager.Instance().getGroupInfo(refresh, groupId,
            new GroupInfoCallback(request, version, groupId, appContext, refresh));
    }

    /**
     * Fetches up to 500 members from page 1 with the first argument true. The result is composed
     * with refresh true, so this step finishes or fails the load.
     */
    static void requestGroupMembers(Context appContext, AvatarRequest request, String groupId,
                                    long version) {
        if (!isRequestCurrent(request, version)) {
            return;
        }
        ChatManager.Instance().getGroupMemberList(true, groupId, 1, 500,
            new GetGroupMemberListCallBack() {
                @Override
                public void onSuccess(List<GroupMemberDb> members) {
                    composeAvatar(appContext, request, members, version, true);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    failRequest(request, version);
                }
            });
    }

    /**
     * Each call takes a new composeSeq under the lock, so when compositions of one load overlap,
     * only the latest may publish. With refresh false, the call only paints an early preview and
     * never ends the load.
     */
    static void composeAvatar(Context appContext, AvatarRequest request,
                              List<GroupMemberDb> members, long version, boolean refresh) {
        final long composeGeneration;
        synchronized (requests) {
            if (!isRequestCurrent(request, version)) {
                return;
            }
            composeGeneration = ++request.composeSeq;
        }
        // Entries are copied on the calling thread, and null members are skipped.
        final List<GroupAvatarUtils.AvatarEntry> memberEntries = new ArrayList<>();
        if (members != null) {
            for (GroupMemberDb member : members) {
                if (member != null) {
                    memberEntries.add(
                        new GroupAvatarUtils.AvatarEntry(member.getMid(), member.getAvatar())
                    );
                }
            }
        }
        try {
            composeExecutor.execute(() -> {
                if (!isSameRequest(request, version, composeGeneration)) {
                    return;
                }
                // An empty list fails only the refresh step. A preview with no members simply
                // stops.
                if (memberEntries.isEmpty()) {
                    if (refresh) {
                        failRequest(request, version);
                    }
                    return;
                }
                // Computed outside the lock, then compared with lastKey to avoid rendering
                // identical members again.
                final String key = GroupAvatarUtils.buildAvatarSignature(memberEntries);
                synchronized (requests) {
                    if (!isSameRequest(request, version, composeGeneration)) {
                        return;
                    }
                    // Same members as the last complete render: the stored bitmap is reposted to
                    // all targets. For the refresh step, the load counts as a success without
                    // rendering.
                    if (key.equals(request.lastKey) && request.avatar != null) {
                        final Bitmap avatar = request.avatar;
                        mainHandler.post(() -> {
                            synchronized (requests) {
                                if (isSameRequest(request, version, composeGeneration)) {
                                    for (AvatarTarget item : request.targets) {
                                        showBitmap(item, avatar);
                                    }
                                }
                            }
                        });
                        if (refresh) {
                            finishRequest(request, version, true);
                        }
                        return;
                    }
                }
                long traceStart = PerformanceLog.now();
                // Rendered at size 192 outside the lock. Complete and incomplete results are
                // traced under different names.
                GroupAvatarRenderer.RenderResult result =
                    GroupAvatarRenderer.composeGroupAvatar(appContext, memberEntries, 192);
                PerformanceLog.recordTrace(result.complete
                    ? "group.avatar.compose" : "group.avatar.incomplete", traceStart, 1);
                Bitmap avatar = result.bitmap;
                synchronized (requests) {
                    // A newer composition or load won during rendering. The unused bitmap is
                    // recycled because no view received it.
                    if (!isSameRequest(request, version, composeGeneration)) {
                        avatar.recycle();
                        return;
                    }
                    // lastKey is kept only for complete renders, so an incomplete one is rendered
                    // again next time even with the same members.
                    request.lastKey = result.complete ? key : null;
                    // An incomplete render never replaces a complete cached avatar. The new bitmap
                    // is dropped, and the refresh step counts as failed.
                    if (!result.complete && request.avatar != null && request.complete) {
                        avatar.recycle();
                        if (refresh) {
                            failRequest(request, version);
                        }
                        return;
                    }
                    request.avatar = avatar;
                    request.complete = result.complete;
                }
                // Views are painted only if this composition is still the latest when the post
                // runs on the main thread.
                mainHandler.post(() -> {
                    synchronized (requests) {
                        if (isSameRequest(request, version, composeGeneration)) {
                            for (AvatarTarget item : request.targets) {
                                showBitmap(item, avatar);
                            }
                        }
                    }
                });
                if (refresh) {
                    finishRequest(request, version, result.complete);
                }
            });
        } catch (RejectedExecutionException exception) {
            failRequest(request, version);
        }
    }

    /**
     * Adds the composition generation taken in composeAvatar to the per-load check.
     */
    private static boolean isSameRequest(AvatarRequest request, long version,
                                         long composeGeneration) {
        synchronized (requests) {
            return isRequestCurrent(request, version) && request.composeSeq == composeGeneration;
        }
    }

    /**
     * Finishes a load only once. A stale version or a request that is no longer loading returns at
     * once, so a timeout and a late callback cannot both finish it.
     */
    static void finishRequest(AvatarRequest request, long version, boolean succeeded) {
        synchronized (requests) {
            if (!isRequestCurrent(request, version) || !request.loading) {
                return;
            }
            if (!succeeded) {
                PerformanceLog.recordTrace("group.avatar.failure", request.startTime, 0);
            }
            request.loading = false;
            // Stamped on success as well. loadGroupAvatar combines it with succeeded to choose a
            // 15000 ms or 2000 ms wait.
            request.lastFailureMillis = System.currentTimeMillis();
            request.succeeded = succeeded;
            if (request.timeoutTask != null) {
                mainHandler.removeCallbacks(request.timeoutTask);
            }
            if (succeeded) {
                request.retryCount = 0;
                return;
            }
            // Example: the first failure sees 0 and retries, the second sees 1 and retries, the
            // third sees 2 and stops. Only a success or resetGroupAvatar sets the count back to 0.
            if (request.retryCount++ >= 2) {
                return;
            }
        }
        // After 2000 ms, the retry reloads through the first still-valid target view.
        // lastFailureMillis is zeroed so the wait check in loadGroupAvatar passes.
        mainHandler.postDelayed(() -> {
            synchronized (requests) {
                if (!isRequestCurrent(request, version) || request.loading) {
                    return;
                }
                for (AvatarTarget target : request.targets) {
                    ImageView imageView = target.viewRef.get();
                    if (imageView != null && isTargetValid(target, imageView)) {
                        request.lastFailureMillis = 0;
                        loadGroupAvatar(imageView, null, request.groupId);
                        break;
                    }
                }
            }
        }, 2000L);
    }

    /**
     * Marks the request as failed.
     */
    static void failRequest(AvatarRequest request, long version) {
        finishRequest(request, version, false);
    }

    private static void showBitmap(AvatarTarget target,
                                   Bitmap bitmap) {
        // Views are only touched on the main thread, so calls from worker threads repost
        // themselves.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> showBitmap(target, bitmap));
            return;
        }
        ImageView imageView = target.viewRef.get();
        if (imageView != null && isTargetValid(target, imageView)) {
            // Clearing Glide first cancels any pending Glide load that could later overwrite the
            // composed bitmap.
            Glide.with(imageView).clear(imageView);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * A target is valid while the same user is signed in and the view still carries the tag
     * captured at bind time. ImageLoaderUtils must also accept the view's context.
     */
    private static boolean isTargetValid(AvatarTarget target,
                                         ImageView imageView) {
        return target.userId.equals(ChatManager.Instance().getUserId())
            && imageView.getTag(R.id.im_auto_group_avatar_binding) == target.tag
            && ImageLoaderUtils.assertValidRequest(imageView.getContext());
    }

    /**
     * State for one user and group, shared by every view showing it and by the whole load chain.
     */
    static final class AvatarRequest {
        final List<AvatarTarget> targets = new ArrayList<>();
        Bitmap avatar;
        String lastKey;
        String userId;
        String groupId;
        /**
         * Bumped by each new load, reset, user switch and timeout. Callbacks carrying an older
         * value are ignored.
         */
        long version;
        /**
         * Generation of the latest composition within the current load.
         */
        long composeSeq;
        long startTime;
        int retryCount;
        /**
         * Time the last load finished, whether or not it succeeded. A value of 0 means there is no
         * wait.
         */
        long lastFailureMillis;
        boolean loading;
        /**
         * Whether avatar came from a render reported complete.
         */
        boolean complete;
        boolean succeeded;
        Runnable timeoutTask;

        private AvatarRequest() {
        }
    }

    /**
     * Holds the view weakly, so a pending request does not keep it reachable. tag and userId
     * snapshot the binding at creation for isTargetValid.
     */
    private static final class AvatarTarget {
        final WeakReference<ImageView> viewRef;
        final Object tag;
        final String userId;

        AvatarTarget(ImageView imageView, Object tag) {
            this.viewRef = new WeakReference<>(imageView);
            this.tag = tag;
            this.userId = ChatManager.Instance().getUserId();
        }
    }
}
