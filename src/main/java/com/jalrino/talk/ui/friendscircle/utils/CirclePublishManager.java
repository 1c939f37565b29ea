/*
 * Drives the publishing of circle moment drafts on the main thread. One PublishTask per account
 * and operation id is kept in a bounded map, and its state is exposed as LiveData. getPublishState
 * creates or resumes a task and posts its first step. A fresh draft uploads each media item (the
 * image, then the video URL for videos) and then sends addMoment, while a draft that may already
 * have been sent first asks momentOperation for the outcome. Each state change is persisted
 * through CircleDraftStore before it is published, and the next step runs only after that write
 * succeeds and while the task is still active. claimExistingDraft lets other code take over a
 * draft, after which the task ignores all further updates.
 */
package com.jalrino.talk.ui.friendscircle.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean;
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean.ImagesBean;
import com.jalrino.talk.ui.account.MinaApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Publishes circle moments: uploads local media, then creates the moment and tracks its
 * publish state per account and operation.
 */
public final class CirclePublishManager {

    public enum Phase { UPLOADING, POSTING, SUCCEEDED, FAILED }

    /**
     * Only retryable is mutable. The image list is deep-copied through a Gson round trip, so later
     * URL rewrites on the task's list do not change a state already published. For SUCCEEDED,
     * progress holds the moment id rather than a percentage.
     */
    public static final class PublishState {
        public final Phase phase;
        public final int progress;
        public final String message;
        public final List<ImagesBean> images;
        /**
         * Tells whether a failure may be resumed by asking the server. updateState sets it from
         * submitted, and failWithMessage sets it from its argument.
         */
        public boolean retryable;

        PublishState(Phase phase, int progress, String message, List<ImagesBean> images) {
            this.phase = phase;
            this.progress = progress;
            this.message = message;
            this.images = new Gson().fromJson(
                    new Gson().toJson(images),
                    new TypeToken<List<ImagesBean>>() {}.getType());
        }
    }

    /**
     * Values are copied from the moment at construction, so later edits to the MomentsBean do not
     * reach a running task. accountId is whatever account is current when the task is created.
     */
    static final class PublishTask {
        final MutableLiveData<PublishState> state = new MutableLiveData<>();
        final String accountId;
        final String clientOperationId;
        final Long localRowId;
        final boolean legacyUnknown;
        final String content;
        final List<ImagesBean> images;
        /**
         * pending means a run is scheduled and has not yet failed or succeeded. adopted means
         * claimExistingDraft has taken the task, which freezes it. submitted means addMoment may
         * have been sent, so a retry must query before posting again.
         */
        boolean pending;
        boolean adopted;
        boolean submitted;

        PublishTask(MomentsBean moment) {
            accountId = CircleProfileClient.currentAccount();
            legacyUnknown = moment.getPublish_legacy_unknown();
            localRowId = moment.getLocal_row_id();
            clientOperationId = moment.getClient_operation_id();
            // Any publish_safety other than READY, UPLOADING or FAILED, null included, marks the
            // task as possibly submitted from the start.
            submitted = !"READY".equals(moment.getPublish_safety())
                    && !"UPLOADING".equals(moment.getPublish_safety())
                    && !"FAILED".equals(moment.getPublish_safety());
            content = moment.getContent();
            // A null image list becomes empty, so the upload loop goes straight to posting.
            // Otherwise the list is deep-copied through Gson.
            images = moment.getImages() == null
                    ? new ArrayList<>()
                    : new Gson().fromJson(
                    new Gson().toJson(moment.getImages()),
                    new TypeToken<List<ImagesBean>>() {}.getType());
        }

        /**
         * A task is active only while it is unclaimed and the signed-in account equals the one it
         * was created under. Steps check this both before and after asynchronous work.
         */
        boolean isActive() {
            return !adopted && Objects.equals(accountId,
                    CircleProfileClient.currentAccount());
        }

        /**
         * The state is written to the draft store first and reaches LiveData only if the write
         * succeeds. afterPersist, which holds the next step, then runs only if the task is still
         * active. A failed write or an account change becomes a FAILED state instead.
         */
        void updateState(Phase phase, int progress, String message,
                         Runnable afterPersist) {
            if (adopted) return;
            PublishState next = new PublishState(phase, progress, message, images);
            next.retryable = submitted;
            CircleDraftStore.updatePublishState(accountId,
                    clientOperationId, localRowId, next, ok -> {
                        if (!isActive()) {
                            failWithMessage("", submitted);
                        } else if (ok) {
                            state.setValue(next);
                            if (isActive() && afterPersist != null) afterPersist.run();
                        } else {
                            failWithMessage("本地发布状态无法保存，请稍后重试", submitted);
                        }
                    });
        }

        /**
         * Keeps retryable equal to whether the moment may already have been submitted.
         */
        void failWithMessage(String message) {
            failWithMessage(message, submitted);
        }

        /**
         * Clears pending so that getPublishState can schedule another run. The failure is
         * published even if persisting it failed, and in that case retryable falls back to
         * submitted. A null message becomes the generic default text, while an empty string is
         * kept as it is.
         */
        void failWithMessage(String message, boolean canContinue) {
            if (adopted) return;
            PublishState failed = new PublishState(Phase.FAILED, 0,
                    message == null ? "发布失败，请重试" : message, images);
            failed.retryable = canContinue;
            CircleDraftStore.updatePublishState(accountId,
                    clientOperationId, localRowId, failed, ok -> {
                        if (!adopted) {
                            pending = false;
                            if (!ok) failed.retryable = submitted;
                            state.setValue(failed);
                        }
                    });
        }
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by account + ":" + operation id, in insertion order. The public methods that touch it
     * are synchronized on the class.
     */
    private static final Map<String, PublishTask> drafts = new LinkedHashMap<>();

    /** Returns whether the task for the given account and operation has been claimed. */
    public static synchronized boolean isPublishing(String currentAccount,
                                                    String clientOperationId) {
        // True only when a task exists and has been claimed. An unknown key or an unclaimed task
        // returns false.
        PublishTask task = drafts.get(currentAccount + ":" + clientOperationId);
        return task != null && task.adopted;
    }

    /**
     * Claims a draft of the current account so this manager stops publishing it. Returns false
     * when the draft is busy or its state does not allow claiming.
     */
    public static synchronized boolean claimExistingDraft(MomentsBean moment) {
        String current = CircleProfileClient.currentAccount();
        String key = moment.getClient_operation_id();
        // Refuses drafts of other accounts, legacy drafts, drafts that already have a published
        // id, and drafts without an operation id.
        if (current == null || !current.equals(moment.getAccid())
                || moment.getPublish_legacy_unknown() || moment.hasPublishedId()
                || key == null || key.isEmpty()) {
            return false;
        }
        String draftKey = current + ":" + key;
        PublishTask task = drafts.get(draftKey);
        if (task != null) {
            // Claiming twice succeeds. A pending task, a task with no state yet, or a failure
            // marked retryable cannot be claimed. Only a settled failure known not to be submitted
            // can be.
            if (task.adopted) return true;
            PublishState snapshot = task.state.getValue();
            if (task.pending || snapshot == null || snapshot.phase != Phase.FAILED
                    || snapshot.retryable) {
                return false;
            }
        } else {
            // With no task in memory, the stored publish_safety must show the draft was never
            // submitted. The new task is recorded so that later calls see it as adopted.
            String safety = moment.getPublish_safety();
            if (!"READY".equals(safety) && !"UPLOADING".equals(safety) && !"FAILED".equals(safety)) {
                return false;
            }
            task = new PublishTask(moment);
            drafts.put(draftKey, task);
        }
        // From here on, updateState and failWithMessage return at once and isActive is false. Any
        // upload or request still in flight for this task stops at its next check.
        task.adopted = true;
        task.pending = false;
        return true;
    }

    /**
     * Returns the publish state of a draft, starting its publication if needed.
     * {@code forceRefresh} retries a task that has failed.
     */
    public static synchronized LiveData<PublishState> getPublishState(MomentsBean draft, boolean forceRefresh) {
        // On an account mismatch, a detached LiveData already set to FAILED is returned and no
        // task is created.
        if (CircleProfileClient.currentAccount() == null
                || !Objects.equals(draft.getAccid(), CircleProfileClient.currentAccount())) {
            MutableLiveData<PublishState> failed = new MutableLiveData<>();
            failed.setValue(new PublishState(Phase.FAILED, 0,
                    "账号已变化，请返回后重新操作", Collections.emptyList()));
            return failed;
        }
        if (draft.getClient_operation_id() == null
                || draft.getClient_operation_id().isEmpty()) {
            // A missing operation id is replaced by a random UUID written back to the draft, so
            // later calls with the same bean reach the same task.
            draft.setClient_operation_id(UUID.randomUUID().toString());
        }
        String key = CircleProfileClient.currentAccount() + ":" + draft.getClient_operation_id();
        PublishTask task = drafts.get(key);
        if (task == null) {
            task = new PublishTask(draft);
            drafts.put(key, task);
        }
        if (task.adopted) return task.state;
        // A run is scheduled only when none is pending and either the task has no state yet or the
        // caller forces a refresh of a FAILED state. Otherwise the caller just observes; for
        // example, a second call during uploading returns the same LiveData.
        if (!task.pending && (task.state.getValue() == null
                || (forceRefresh && task.state.getValue().phase == Phase.FAILED))) {
            task.pending = true;
            PublishTask scheduled = task;
            // Posting defers the first step until after this synchronized method returns and the
            // caller holds the LiveData.
            mainHandler.post(() -> {
                if (!scheduled.isActive()) {
                    scheduled.failWithMessage("");
                } else if (scheduled.legacyUnknown) {
                    // Legacy drafts cannot be checked against the server, so they fail as
                    // retryable without sending any request.
                    scheduled.failWithMessage(
                            "旧草稿缺少原发布编号，无法核实结果，请先刷新确认已发布内容",
                            true);
                } else if (!forceRefresh && !scheduled.submitted
                        && ("READY".equals(draft.getPublish_safety())
                        || "UPLOADING".equals(draft.getPublish_safety())
                        || "FAILED".equals(draft.getPublish_safety()))) {
                    // Not submitted yet: upload the media and create the moment.
                    advanceImages(scheduled, 0);
                } else {
                    // A forced retry, or a draft that may already be on the server, is checked
                    // with momentOperation first. Passing allowNotFound as true lets a not_found
                    // answer restart the uploads from the first item.
                    postMoment(scheduled, true);
                }
            });
        }
        // Keep the cache bounded by evicting idle tasks that have succeeded.
        Iterator<Map.Entry<String, PublishTask>> tasks = drafts.entrySet().iterator();
        // Eviction runs only while more than 64 tasks are held and removes only idle SUCCEEDED
        // tasks, oldest first. If no task qualifies, the map stays above 64.
        while (drafts.size() > 64 && tasks.hasNext()) {
            PublishTask candidate = tasks.next().getValue();
            if (!candidate.pending && candidate.state.getValue() != null
                    && candidate.state.getValue().phase == Phase.SUCCEEDED) {
                tasks.remove();
            }
        }
        return task.state;
    }

    /**
     * Each item first persists an UPLOADING state with progress 0 and only then uploads. The order
     * is persist, upload item index, persist, upload item index + 1.
     */
    private static void advanceImages(PublishTask task, int index) {
        if (!task.isActive()) {
            task.failWithMessage("");
            return;
        }
        task.updateState(Phase.UPLOADING, 0, null, () -> uploadImageAt(task, index));
    }

    private static void uploadImageAt(PublishTask task, int index) {
        if (!task.isActive()) return;
        // An index past the last item, including index 0 of an empty list, moves on to posting.
        if (index >= task.images.size()) {
            beginPosting(task);
            return;
        }
        ImagesBean image = task.images.get(index);
        uploadMediaIfNeeded(task, image.getUrl(), new MinaApi.ResultCallback<String>() {
            @Override public void onSuccess(String uploadedUrl) {
                if (!task.isActive()) return;
                // The uploaded URL replaces both url and thumbnail in the task's own list, which
                // is what addMoment later sends. For a video, the image part is uploaded before
                // video_url.
                image.setUrl(uploadedUrl);
                image.setThumbnail(uploadedUrl);
                if (image.isVideo()) {
                    uploadMediaIfNeeded(task, image.getVideo_url(), new MinaApi.ResultCallback<String>() {
                        @Override public void onSuccess(String videoUrl) {
                            if (!task.isActive()) return;
                            image.setVideo_url(videoUrl);
                            advanceImages(task, index + 1);
                        }

                        @Override public void onFailed(String errorCode, String errorMsg) {
                            task.failWithMessage(errorMsg);
                        }
                    });
                } else {
                    advanceImages(task, index + 1);
                }
            }

            @Override public void onFailed(String errorCode, String errorMsg) {
                task.failWithMessage(errorMsg);
            }
        });
    }

    private static void uploadMediaIfNeeded(PublishTask task, String url,
                                            MinaApi.ResultCallback<String> callback) {
        // Missing or empty media fails the whole publish. An https URL counts as already uploaded
        // and returns at once, so a restart from index 0 skips items rewritten by earlier uploads.
        if (url == null || url.isEmpty()) {
            callback.onFailed("media_invalid", "");
        } else if (url.startsWith("https://")) {
            callback.onSuccess(url);
        } else if (!task.isActive()) {
            task.failWithMessage("");
        } else {
            // Upload results are handed back on the main thread.
            FileUploadHelper.uploadAsync(CosUploader.Scene.MOMENTS, url, new MinaApi.ResultCallback<String>() {
                @Override public void onSuccess(String uploadedUrl) {
                    // Upload results are reposted to the main handler and the task is rechecked
                    // there, because the account may have changed during the upload.
                    getMainHandler().post(() -> {
                        if (task.isActive()) callback.onSuccess(uploadedUrl);
                        else task.failWithMessage("");
                    });
                }

                @Override public void onFailed(String errorCode, String errorMsg) {
                    getMainHandler().post(() -> callback.onFailed(errorCode, errorMsg));
                }
            });
        }
    }

    private static void beginPosting(PublishTask task) {
        if (!task.isActive()) {
            task.failWithMessage("");
            return;
        }
        // Captured before the state write. A task already marked submitted replays with
        // allowNotFound false, so a not_found answer cannot reset it to unsubmitted.
        boolean replayExisting = task.submitted;
        task.updateState(Phase.POSTING, 0, null, () -> submitMoment(task, !replayExisting));
    }

    private static void submitMoment(PublishTask task, boolean allowNotFound) {
        if (!task.isActive()) return;
        // Set before sending, so any later failure is treated as possibly submitted, and retries
        // query the server instead of posting again blindly.
        task.submitted = true;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operation_id", task.clientOperationId);
        params.put("content", task.content);
        // The images are serialized after their URLs have been replaced by the upload results.
        params.put("images", JsonHelper.toJson(task.images));
        CircleProfileClient.sendRequest("addMoment", params, new MinaApi.ResultCallback<JSONObject>() {
            @Override public void onSuccess(JSONObject result) {
                onPublishSucceeded(task, result.getIntValue("moment_id"));
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                if (!task.isActive()) {
                    task.failWithMessage("", true);
                } else if ("transport".equals(errorCode) || "account_changed".equals(errorCode)) {
                    postMoment(task, false);
                } else {
                    // A server error code is followed by a momentOperation query, to learn whether
                    // the moment was created anyway.
                    checkOperationState(task, errorMsg, allowNotFound);
                }
            }
        });
    }

    private static void checkOperationState(PublishTask task, String errorMsg,
                                            boolean allowNotFound) {
        if (!task.isActive()) {
            task.failWithMessage("", true);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operation_id", task.clientOperationId);
        CircleProfileClient.sendRequest("momentOperation", params, new MinaApi.ResultCallback<JSONObject>() {
            @Override public void onSuccess(JSONObject result) {
                if (!task.isActive()) {
                    task.failWithMessage("", true);
                } else if ("succeeded".equals(result.getString("state"))) {
                    onPublishSucceeded(task, result.getIntValue("moment_id"));
                } else if (allowNotFound && "not_found".equals(result.getString("state"))) {
                    // The server has no record of the operation, so the draft counts as not submitted.
                    task.submitted = false;
                    // Failing with canContinue false shows the addMoment error and marks the draft
                    // as not retryable, which lets claimExistingDraft take it.
                    task.failWithMessage(errorMsg, false);
                } else {
                    task.failWithMessage("", true);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // A failed query leaves the outcome unknown, so the failure stays retryable.
                task.failWithMessage("", true);
            }
        });
    }

    private static void postMoment(PublishTask task, boolean allowNotFound) {
        if (!task.isActive()) {
            task.failWithMessage("", true);
            return;
        }
        task.updateState(Phase.POSTING, 0, null, () -> queryMomentState(task, allowNotFound));
    }

    private static void queryMomentState(PublishTask task, boolean allowNotFound) {
        if (!task.isActive()) return;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("operation_id", task.clientOperationId);
        CircleProfileClient.sendRequest("momentOperation", params, new MinaApi.ResultCallback<JSONObject>() {
            @Override public void onSuccess(JSONObject result) {
                if (!task.isActive()) {
                    task.failWithMessage("", true);
                } else if ("succeeded".equals(result.getString("state"))) {
                    onPublishSucceeded(task, result.getIntValue("moment_id"));
                } else if (allowNotFound && "not_found".equals(result.getString("state"))) {
                    // Nothing was created yet; restart from the first media item.
                    advanceImages(task, 0);
                } else {
                    // Any other state value, or not_found when allowNotFound is false, ends as a
                    // retryable failure that a forced refresh will query again.
                    task.failWithMessage("", true);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                task.failWithMessage("", true);
            }
        });
    }

    /**
     * A missing moment_id reads as 0 through fastjson's getIntValue, so together with negative ids
     * it is refused as a success.
     */
    private static void onPublishSucceeded(PublishTask task, int momentId) {
        if (!task.isActive()) {
            task.failWithMessage("", true);
        } else if (momentId <= 0) {
            task.failWithMessage("发布结果缺少动态编号，请重试查询", true);
        } else {
            // The moment id travels in progress. pending is cleared only after SUCCEEDED has been
            // stored, which is what makes the task eligible for eviction.
            task.updateState(Phase.SUCCEEDED, momentId, null, () -> task.pending = false);
        }
    }

    /**
     * The upload callbacks use this to return to the main thread through the same handler as every
     * other step.
     */
    static Handler getMainHandler() { return mainHandler; }
}
