/*
 * Persists friends-circle moments for the signed-in account in a greenDAO table, storing each post
 * as full JSON plus a few copied columns. Every database step runs as a task on one background
 * thread in submission order, and its boolean result is posted back to the main thread through a
 * callback. Each task first checks that the given accid is still the current account. Saves and
 * publish updates also first check that CirclePublishManager is not already publishing that
 * operation. Rows are matched by owner accid and client_operation_id, and a bounded map from
 * "accid:operationId" to row id finds rows when no row id is known.
 */
package com.jalrino.talk.ui.friendscircle.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.greendao.Entity.FriendCircleListDatabaseEntity;
import com.jalrino.talk.greendao.gen.FriendCircleListDatabaseEntityDao;
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CircleDraftStore {
    /**
     * Main-looper handler that every callback goes through, so callers always get results on the
     * UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // clientOperationId -> rowId 的索引，减少重复全表扫描
    private static final Map<String, Long> draftIdCache =
            new LinkedHashMap<String, Long>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
                    return size() > 512;
                }
            };

    public static void loadMoments(String ownerAccid, MomentsCallback callback) {
        // Filled on the worker thread and read only in the main-thread callback, which is posted
        // after the task ends.
        List<MomentsBean> result = new ArrayList<>();

        // The account is checked again in the main-thread callback, so if it changed while the
        // query ran, onLoaded gets success false even though the list may already hold rows.
        runOnWorker(() -> {
            // Returning false here still reaches onLoaded, with an empty list.
            if (!isCurrentUser(ownerAccid)) return false;

            List<FriendCircleListDatabaseEntity> rows =
                    getDao().queryBuilder()
                            .where(FriendCircleListDatabaseEntityDao.Properties.Accid.eq(ownerAccid))
                            .list();

            for (FriendCircleListDatabaseEntity row : rows) {
                // Rows without stored JSON are skipped rather than handed to Gson.
                if (row.getMFullData() == null || row.getMFullData().isEmpty()) {
                    continue;
                }

                MomentsBean bean = restoreMoment(row, ownerAccid);
                if (bean != null) {
                    result.add(bean);
                }
            }

            return true;
        }, success -> {
            // 回调线程：主线程
            callback.onLoaded(result, success && isCurrentUser(ownerAccid));
        });
    }

    /**
     * Runs on the calling thread: parses the row's JSON, attaches the row id, and may rewrite the
     * row and touch draftIdCache, as loadMoments does on the worker. Returns null when Gson yields
     * no object.
     */
    public static MomentsBean restoreMoment(FriendCircleListDatabaseEntity row, String ownerAccid) {
        Gson gson = new Gson();
        MomentsBean bean = gson.fromJson(row.getMFullData(), MomentsBean.class);
        if (bean == null) {
            return null;
        }

        bean.setLocal_row_id(row.getId());
        // Back-fill applies only to an unpublished moment with a non-zero send state, owned by
        // ownerAccid in both row and JSON, with no operation id; e.g. id 0, mSendState -1,
        // matching accid and client_operation_id "" gets a new UUID.
        if (!bean.hasPublishedId() &&
                bean.getmSendState() != 0 &&
                Objects.equals(ownerAccid, row.getAccid()) &&
                Objects.equals(ownerAccid, bean.getAccid()) &&
                (bean.getClient_operation_id() == null || bean.getClient_operation_id().isEmpty())) {

            // 兼容旧草稿数据：没有 clientOperationId 时补齐，并标记为 legacy unknown
            bean.setClient_operation_id(UUID.randomUUID().toString());
            bean.setPublish_safety("UNKNOWN");
            bean.setPublish_legacy_unknown(true);

            // Written back at once so the next load reads the same UUID instead of drawing a new
            // one, which would stop later lookups by client_operation_id from matching.
            row.setmFullData(gson.toJson(bean));
            getDao().insertOrReplace(row);
        }

        // Only the owner's own moments with an operation id are indexed.
        if (Objects.equals(ownerAccid, bean.getAccid()) && bean.getClient_operation_id() != null) {
            draftIdCache.put(ownerAccid + ":" + bean.getClient_operation_id(), row.getId());
        }

        return bean;
    }

    public static void saveMoment(MomentsBean bean, String ownerAccid, ResultCallback callback) {
        // Moment DTO 本身已经包含 localRowId + clientOperationId，数据库只负责持久化它。
        String beanJson = new Gson().toJson(bean);
        Long localRowId = bean.getLocal_row_id();
        String clientOperationId = bean.getClient_operation_id();
        // One-slot array lets the worker lambda hand the new row id to the main-thread callback.
        Long[] savedRowId = new Long[]{localRowId};

        runOnWorker(() -> {
            if (!isCurrentUser(ownerAccid)) return false;

            // While a publish for this operation is running, the save is refused with false and
            // the row is left as it is.
            if (CirclePublishManager.isPublishing(ownerAccid, clientOperationId)) {
                return false;
            }

            Long rowId = localRowId;
            // 没有 rowId 时，用内存缓存查找（clientOperationId → rowId）
            if (rowId == null) {
                rowId = draftIdCache.get(ownerAccid + ":" + clientOperationId);
            }

            // A cached id whose row is gone makes load return null, and the check below then
            // refuses the save.
            FriendCircleListDatabaseEntity entity = (rowId == null)
                    ? new FriendCircleListDatabaseEntity()
                    : getDao().load(rowId);

            // Checked only when a row id was found; a fresh entity has no stored JSON to compare.
            if (rowId != null && findMatchingMoment(entity, ownerAccid, clientOperationId) == null) {
                // 行记录与当前账号或 clientOperationId 不匹配（已被覆盖或删除），不保存
                return false;
            }

            MomentsBean momentsBean = new Gson().fromJson(beanJson, MomentsBean.class);
            // A null accid in the JSON also fails here; ownerAccid is non-null once isCurrentUser
            // passed.
            if (!ownerAccid.equals(momentsBean.getAccid())) {
                // 数据污染防护：防止把别人的朋友圈数据写入当前用户数据库
                return false;
            }

            // Copies list-level fields into their own columns while mFullData keeps the whole
            // post; moment_id is the id as text, "0" for a draft.
            entity.setMoment_id(Integer.toString(momentsBean.getId()))
                    .setAccid(ownerAccid)
                    .setIcon(momentsBean.getIcon())
                    .setName(momentsBean.getName())
                    .setUser_id(momentsBean.getUser_id())
                    .setContent(momentsBean.getContent())
                    .setCreate_time(momentsBean.getCreate_time())
                    .setLikeid(momentsBean.getLikeid())
                    .setLikenum(momentsBean.getLikenum())
                    .setLink(momentsBean.getLink())
                    .setLink_type(momentsBean.getLink_type())
                    .setReplynum(momentsBean.getReplynum())
                    .setmYear(momentsBean.getmYear())
                    .setStatus(momentsBean.getStatus())
                    .setmFullData(beanJson);

            getDao().insertOrReplace(entity);
            // insertOrReplace gives a new entity its generated key, which is read here and cached
            // for later saves without a row id.
            savedRowId[0] = entity.getId();
            draftIdCache.put(ownerAccid + ":" + clientOperationId, entity.getId());

            return true;

        }, success -> {
            if (success) {
                // Runs on the main thread, so the caller's bean has its row id before onResult
                // fires; a failed save leaves the old value.
                bean.setLocal_row_id(savedRowId[0]);
            }
            callback.onResult(success);
        });
    }

    /**
     * Records a publish state on the stored draft. A null rowId counts as success without writing,
     * and a row that no longer matches the owner and operation returns false.
     */
    static void updatePublishState(String ownerAccid,
                                   String clientOperationId,
                                   Long rowId,
                                   CirclePublishManager.PublishState state,
                                   ResultCallback callback) {
        runOnWorker(() -> {
            if (!isCurrentUser(ownerAccid)) return false;

            if (CirclePublishManager.isPublishing(ownerAccid, clientOperationId)) {
                return false;
            }

            if (rowId == null) {
                return true;
            }

            FriendCircleListDatabaseEntity entity = getDao().load(rowId);
            MomentsBean stored = findMatchingMoment(entity, ownerAccid, clientOperationId);
            if (stored == null) {
                return false;
            }

            /*
             * 本函数职责：
             * -把 phase 映射成持久化 publish_safety
             * -把 phase 映射成 mSendState
             * -同步 state 中的 images
             * -成功后写入服务端 id
             */
            final String safety;

            // Safety is UNKNOWN when the step may be retried: UPLOADING or FAILED with retryable
            // set. FAILED without it stores "FAILED". Every other phase, including non-retryable
            // UPLOADING, stores its enum name, e.g. "SUCCEEDED".
            if (state.phase == CirclePublishManager.Phase.UPLOADING && state.retryable) {
                safety = "UNKNOWN";
            } else if (state.phase == CirclePublishManager.Phase.FAILED) {
                safety = state.retryable ? "UNKNOWN" : "FAILED";
            } else {
                safety = state.phase.name();
            }

            stored.setPublish_safety(safety);

            int sendState;
            // Only FAILED gives -1 and only SUCCEEDED gives 0; any other phase, such as UPLOADING,
            // marks the moment as sending (2).
            if (state.phase == CirclePublishManager.Phase.FAILED) {
                sendState = -1;
            } else if (state.phase == CirclePublishManager.Phase.SUCCEEDED) {
                sendState = 0;
            } else {
                sendState = 2;
            }
            stored.setmSendState(sendState);

            // Replaces the stored list outright, with null if the state carries none.
            stored.setImages(state.images);

            if (state.phase == CirclePublishManager.Phase.SUCCEEDED) {
                // On success the moment id comes from state.progress; a positive value makes
                // hasPublishedId true, and deleteMoment then keeps the row.
                stored.setId(state.progress);
            }

            // 同步 moment_id 与完整 JSON
            entity.setMoment_id(Integer.toString(stored.getId())).setmFullData(new Gson().toJson(stored));
            // mFullData is rebuilt from the updated bean, and the moment_id column follows it.
            getDao().insertOrReplace(entity);

            return true;

        }, callback);
    }

    /**
     * Deletes only an unpublished local draft. No known row, or a row already gone, counts as
     * success. A row owned by another account or operation, or one with a server id, returns false
     * and is kept.
     */
    public static void deleteMoment(String ownerAccid,
                                    String clientOperationId,
                                    Long rowId,
                                    ResultCallback callback) {
        runOnWorker(() -> {
            if (!isCurrentUser(ownerAccid)) return false;

            Long id = rowId;
            // 辅助快速查找
            if (id == null) {
                id = draftIdCache.get(ownerAccid + ":" + clientOperationId);
            }

            if (id == null) {
                return true;
            }

            FriendCircleListDatabaseEntity entity = getDao().load(id);
            if (entity == null) {
                return true;
            }

            MomentsBean stored = findMatchingMoment(entity, ownerAccid, clientOperationId);
            if (stored == null) {
                return false;
            }

            if (!stored.hasPublishedId()) {
                getDao().delete(entity);
                return true;
            }

            return false;

        }, callback);
    }

    /**
     * Fetches the DAO from the application's session on every call.
     */
    private static FriendCircleListDatabaseEntityDao getDao() {
        return AppApplication.getDaoSession().getFriendCircleListDatabaseEntityDao();
    }

    /**
     * Returns the parsed moment only if both the row and the JSON belong to ownerAccid and the
     * operation ids are equal; a null clientOperationId matches only a moment with none.
     */
    private static MomentsBean findMatchingMoment(FriendCircleListDatabaseEntity row,
                                                  String ownerAccid,
                                                  String clientOperationId) {
        if (row == null) return null;
        if (!Objects.equals(row.getAccid(), ownerAccid)) return null;

        MomentsBean bean = new Gson().fromJson(row.getMFullData(), MomentsBean.class);
        if (bean == null) return null;
        if (!ownerAccid.equals(bean.getAccid())) return null;
        if (!Objects.equals(clientOperationId, bean.getClient_operation_id())) return null;

        return bean;
    }

    /**
     * A null accid is never current; otherwise it must equal CircleProfileClient.currentAccount()
     * at the moment of the call.
     */
    private static boolean isCurrentUser(String ownerAccid) {
        return ownerAccid != null && ownerAccid.equals(CircleProfileClient.currentAccount());
    }

    /*
     * 单线程执行数据库操作，保证顺序；
     * 执行 + 回调 + 异常兜底，回调总会在主线程触发
     *
     * ArrayBlockingQueue：
     * -有界队列（128）
     * -队列一旦满了，新任务会被拒绝（RejectedExecutionException），回调 false
     */
    private static final ThreadPoolExecutor worker =
            new ThreadPoolExecutor(
                    1,
                    1,
                    30L,
                    TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(128),
                    r -> {
                        // The single thread is a daemon, so it does not keep the process alive.
                        // With core and max both 1 the pool never grows and tasks run one after
                        // another. With one task running and 128 waiting, the next execute throws
                        // RejectedExecutionException.
                        Thread t = new Thread(r, "circle-draft-store");
                        t.setDaemon(true);
                        return t;
                    },
                    new ThreadPoolExecutor.AbortPolicy()
            );

    /**
     * One database step; its return value becomes the callback's success flag.
     */
    private interface DraftTask {
        boolean run();
    }

    /**
     * The callback runs once on the main thread: with the task's result, with false if the task
     * throws a RuntimeException, or with false if the queue is full.
     */
    private static void runOnWorker(DraftTask task, ResultCallback callback) {
        try {
            worker.execute(() -> {
                boolean success;
                try {
                    success = task.run();
                } catch (RuntimeException e) {
                    success = false;
                }

                final boolean finalSuccess = success;
                // 普通线程走到 mainHandler.post 里才真正跳回主线程
                mainHandler.post(() -> callback.onResult(finalSuccess));
            });
        } catch (RejectedExecutionException e) {
            // A rejected task is still answered through the main handler, so the caller gets the
            // same asynchronous delivery as for a task that ran.
            mainHandler.post(() -> callback.onResult(false));
        }
    }

    /**
     * success false means the account check failed, changed or the task threw; the list may then
     * be empty or partly filled.
     */
    public interface MomentsCallback {
        void onLoaded(List<MomentsBean> moments, boolean success);
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
