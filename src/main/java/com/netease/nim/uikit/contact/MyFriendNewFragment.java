/*
 * Shows the signed-in user's friends as a list with starred friends first, then friends grouped by
 * initial letter, plus a side letter index bar. Tapping a friend opens a chat or a profile, and a
 * long press deletes the friend. getData reads friends from ChatManager on a background thread,
 * and each callback hands its list to setData. setData snapshots the list and queues buildData on
 * a one-thread worker; buildData builds and sorts entities off the main thread, then refills
 * mDatas and mStars on the UI thread. mLoadGeneration discards results from superseded load
 * rounds, and dataVersion discards builds overtaken by a newer setData. An 8-second timeout,
 * offline detection and finishLoading clear isLoading and the progress dialog, and a timeout or
 * offline start falls back to renderFromLocalCache.
 */
package com.netease.nim.uikit.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetFriendListCallBack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.app.AccountList;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.chatloading.LoadDiagnostics;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.cxim.ContactLetterComparator;
import com.jalrino.talk.ui.cxim.ConvDeleteNotifier;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.DialogHelper;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.widget.SideBar;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.contact.adapter.ContactsAdapter;

import im.mina.chat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MyFriendNewFragment extends BaseFragment {

    /**
     * How long mLoadTimeoutTask waits for getData's callbacks before it abandons the round and
     * renders local data instead.
     */
    private static final long LOAD_TIMEOUT_MS = 8000L;

    /**
     * Filled in by MyFriendNewFragment_ViewBinding, and handed to the SideBar in initView.
     */
    @BindView(R.id.dialog)
    TextView dialog;
    @BindView(R.id.sideBar)
    SideBar sideBar;
    @BindView(com.netease.nim.uikit.R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Backing list shared with ContactsAdapter by reference, so it is cleared and refilled in
     * place rather than reassigned. Starred friends appear at its head as extra copies with the
     * letter "星标好友".
     */
    private List<ContactEntity> mDatas = new ArrayList<>();
    /**
     * Starred subset from the last applied build; onRemoveFriend prunes it when a starred friend
     * is deleted.
     */
    private List<ContactEntity> mStars = new ArrayList<>();
    private ContactLetterComparator mPinyinComparator;
    private LinearLayoutManager manager;
    private ContactsAdapter adapter;
    /**
     * True from the start of a getData round until finishLoading runs on the main thread or the
     * view is destroyed; it is volatile because callback threads and the main thread both read it.
     */
    private volatile boolean isLoading = false;
    // 串行工作线程（容量1，提交时丢弃最老任务）
    private final ExecutorService modelWorker = new ThreadPoolExecutor(
            1, 1, 30L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(1),
            new ThreadPoolExecutor.DiscardOldestPolicy());
    // 版本号：被新构建顶替的旧构建完成后不回刷 UI
    private final AtomicInteger dataVersion = new AtomicInteger();
    /**
     * Load-round counter: each request captures it, and each callback drops its result if the
     * counter has changed. For example, getData sets it to 5, the timeout bumps it to 6, and a
     * late network onSuccess that captured 5 is then ignored.
     */
    volatile int mLoadGeneration = 0;
    /**
     * Read by onResume to decide whether to reload; it is set through isRequestData(boolean).
     */
    private boolean isRequestData = false;
    /**
     * Main-looper handler used both for the load timeout and to move finishLoading onto the main
     * thread; onDestroyView clears every message posted to it.
     */
    private final Handler mLoadTimeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable mLoadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // If finishLoading already ran, the callbacks arrived in time and there is nothing to
            // abandon.
            if (!isLoading) {
                return;
            }
            AppApplication.watchdogLog("好友列表 等待回调超时 " + LOAD_TIMEOUT_MS + "ms，改用本地数据渲染");
            // Invalidates the slow round, so its callbacks can neither overwrite the local render
            // nor end a later round's loading state.
            mLoadGeneration++;
            finishLoading();
            // Runs under the generation just bumped, so this local result is the one that counts.
            renderFromLocalCache();
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_my_friend_new;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView() {
        // 拼音排序比较器
        mPinyinComparator = new ContactLetterComparator();
        sideBar.setTextView(dialog);
        // The adapter receives mDatas itself, so later in-place changes plus notifyDataSetChanged
        // are what refresh the list.
        adapter = new ContactsAdapter(getActivity(), mDatas, false, true);
        manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        initListener();
        // The first load starts as soon as the views are bound.
        getData();
    }
    /**
     * Buckets entities by getLetters() in first-seen key order, using LinkedHashMap. For example,
     * letters A, B, A give {A: [1st, 3rd], B: [2nd]}.
     */
    private Map<String, List<ContactEntity>> getGroupMapList(List<ContactEntity> arrFriend) {
        Map<String, List<ContactEntity>> groupMap = new LinkedHashMap<String, List<ContactEntity>>();
        for (ContactEntity s : arrFriend) {
            List<ContactEntity> list = groupMap.get(s.getLetters());
            if (list == null) {
                list = new ArrayList<ContactEntity>();
                list.add(s);
                groupMap.put(s.getLetters(), list);
            } else {
                list.add(s);
            }
        }

        return groupMap;
    }

    private void initListener() {
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // An offset of 0 puts the first row of that letter at the top of the list.
                    manager.scrollToPositionWithOffset(position, 0);
                }

            }
        });

        adapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores taps while the list is empty, for example between a clear and a refill.
                if (mDatas.isEmpty()) {
                    return;
                }
                String id = mDatas.get(position).getFriend_uid();

                // Accounts listed by AccountList.getContacts() open a conversation with convType
                // 0; any other account opens the user profile.
                if (AccountList.getContacts().contains(id)) {
                    //是联系人则进入聊天页面
                    Intent intent = new Intent(getActivity(), ConversationActivity.class);
                    intent.putExtra("target", id);
                    intent.putExtra("convType", 0);
                    intent.putExtra("fromTargetMid",  0);
                    startActivity(intent);
                } else {
                    //跳转用户资料
                    UserDataActivity.startAction(getActivity(), id);
                }
            }

            @Override
            public void onItemLongClick(final int position) {
                // Only the account is read at long-press time; the delete removes entries by
                // account, so a list reloaded while the dialogs are open does not matter.
                final String accid = mDatas.get(position).getFriend_uid();
                DialogHelper.DialogOptions options = new DialogHelper.DialogOptions();
                options.addItem(new DialogHelper.DialogOptions.DialogItem("删除好友", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        // The position goes along, but the removal below matches on account.
                        onRemoveFriend(accid,position);
                    }
                }));

                DialogHelper.showDialog(getActivity(), options);
            }
        });
    }

    // 删除好友操作
    private void onRemoveFriend(final String account, final int position) {
        // The network check happens before the confirmation dialog opens, so offline users only
        // see a toast.
        if (!NetworkUtil.isNetAvailable(getActivity())) {
            Toast.makeText(getActivity(), com.netease.nim.uikit.R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        ShowAleryDialog("提示", getString(R.string.remove_friend_tip), "取消", "删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The star flag comes from the local friend record, read before deleteFriend is
                // called; if there is no record, extra stays an empty string.
                FriendBean friendBean = ChatManager.Instance().getLocalFriendInfo(account);
                String extra = "";
                if (friendBean != null) {
                    extra = friendBean.getLocalExt();
                }
                final String finalExtra = extra;
                ChatManager.Instance().deleteFriend(account, new GeneralCallback() {
                    @Override
                    public void onSuccess() {
                        // mStars is scanned only when the deleted friend was starred.
                        if (FriendDataCache.getInstance().isStarFriend(finalExtra)) {
                            Iterator<ContactEntity> starIterator = mStars.iterator();
                            while (starIterator.hasNext()) {
                                if (android.text.TextUtils.equals(account, starIterator.next().getFriend_uid())) {
                                    starIterator.remove();
                                }
                            }
                        }

                        // Removes every entry with this uid, which covers both the star-section
                        // copy and the letter-section entry, because both carry the same
                        // friend_uid.
                        Iterator<ContactEntity> iterator = mDatas.iterator();
                        while (iterator.hasNext()) {
                            ContactEntity contactEntity = iterator.next();
                            if (android.text.TextUtils.equals(account, contactEntity.getFriend_uid())) {
                                iterator.remove();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Tells conversation listeners that this account's conversation is gone.
                        ConvDeleteNotifier.notifyDeleted(account, 0L);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // A non-empty message from the SDK is shown as is; otherwise the error
                        // code is mapped to a message.
                        if (!android.text.TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.show(errorMsg);
                        } else {
                            ToastUtils.show(ErrorMessageResolver.getInstance(getActivity()).getMessage(errorCode));
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the local friend list on a new thread under the generation and user captured at call
     * time. Results are dropped if a newer round started or the account changed, and a success
     * goes through setData like any other load.
     */
    private void renderFromLocalCache() {
        final int requestGeneration = mLoadGeneration;
        final String requestUserId = ChatManager.Instance().getUserId();
        final long localStart = LoadDiagnostics.nowRealtime();
        new Thread(() -> {
            try {
                ChatManager.Instance().getFriendList(false, new GetFriendListCallBack() {
                    @Override
                    public void onFail(int code, String msg) {
                        String message = "Contact fallback failed code=" + code;
                        if (requestGeneration != mLoadGeneration
                                || !TextUtils.equals(requestUserId,
                                        ChatManager.Instance().getUserId())) {
                            return;
                        }
                        AppApplication.watchdogLog(message);
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show(ErrorMessageResolver.getInstance(getContext()).getMessage(code));
                        }
                    }

                    @Override
                    public void onSuccess(List<FriendBean> list) {
                        // Timing is recorded even for results that are then discarded as stale.
                        LoadDiagnostics.record("contacts.local", localStart,
                                list == null ? 0 : list.size());
                        if (requestGeneration != mLoadGeneration
                                || !TextUtils.equals(requestUserId,
                                        ChatManager.Instance().getUserId())) {
                            return;
                        }
                        setData(list);
                    }
                });
            } catch (Throwable e) {
                // Any throwable from the local read is logged and not rethrown on the background
                // thread.
                AppApplication.watchdogLog("好友列表 本地兜底渲染失败：" + e);
            }
        }).start();
    }

    /** 启动加载超时计时，超时后改用本地数据渲染。 */
    private void scheduleLoadTimeout() {
        // Removing first keeps only one timeout pending and restarts the 8 s window from now.
        mLoadTimeoutHandler.removeCallbacks(mLoadTimeoutTask);
        mLoadTimeoutHandler.postDelayed(mLoadTimeoutTask, LOAD_TIMEOUT_MS);
    }

    /**
     * 在后台工作线程中根据好友列表构建页面数据。
     */
    final void setData(List<FriendBean> list) {
        // A null list leaves the current list on screen unchanged.
        if (list == null) {
            return;
        }
        // Captured now and checked again on the UI thread after the build, since the round or the
        // account may change meanwhile.
        final int requestGeneration = mLoadGeneration;
        final String requestUserId = ChatManager.Instance().getUserId();
        // The worker gets its own copy, not the caller's list instance.
        final List<FriendBean> snapshot = list == null
                ? new ArrayList<FriendBean>()
                : new ArrayList<>(list);
        // The newest call wins. If call A gets version 3 and call B gets 4, A's build is not
        // applied even if it finishes after B was queued.
        final int viewVersion = dataVersion.incrementAndGet();
        // Skips the submit once onDestroy has shut the worker down.
        if (modelWorker.isShutdown()) {
            return;
        }
        modelWorker.execute(() -> buildData(snapshot, requestGeneration, requestUserId,
                viewVersion));
    }

    public void getData() {
        // Does nothing while the fragment is detached.
        if (!isAdded() || getContext() == null) {
            return;
        }
        // Offline path: it bumps the generation to invalidate callbacks still in flight, ends
        // loading and shows local data, without arming a timeout.
        if (!NetworkUtil.isNetAvailable(getContext())) {
            mLoadGeneration++;
            finishLoading();
            renderFromLocalCache();
            ToastUtils.show("当前离线，显示本地通讯录");
            return;
        }
        // 正在请求数据，避免重复请求好友列表数据
        if (isLoading) {
            return;
        }
        isLoading = true;
        // 每次新的 getData 调用都提升代数：让上一次未完成的网络回调自动失效。
        final int requestGeneration = ++mLoadGeneration;
        final String requestUserId = ChatManager.Instance().getUserId();
        final long requestStart = SystemClock.elapsedRealtime();
        AppApplication.watchdogLog("好友列表 getData() 开始，弹出「加载中」");
        // The progress dialog appears only over an empty list, so a refresh over shown data is
        // silent; finishLoading dismisses it.
        if (mDatas.isEmpty()) {
            DialogMaker.showProgressDialog(getActivity(), "加载中", false);
        }
        // The timeout is armed before the worker thread starts, so a hang anywhere below is still
        // caught.
        scheduleLoadTimeout();

        // The ChatManager reads run off the main thread.
        new Thread(() -> {
            // Once a network load has succeeded (see setFirstRequestContact below), later rounds
            // only read local data.
            if (UserPrefs.isFirstRequestContact()) {
                AppApplication.watchdogLog("好友列表 走本地分支 getFriendList(false)（同步回调，不经 workHandler）");
                ChatManager.Instance().getFriendList(false, new GetFriendListCallBack() {
                    @Override
                    public void onFail(int code, String msg) {
                        if (requestGeneration != mLoadGeneration
                                || !TextUtils.equals(requestUserId,
                                ChatManager.Instance().getUserId())) {
                            return;
                        }
                        AppApplication.watchdogLog("好友列表 onFail code=" + code + " msg=" + msg
                                + " 耗时=" + (SystemClock.elapsedRealtime() - requestStart) + "ms");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show(ErrorMessageResolver.getInstance(getContext()).getMessage(code));
                        }
                        // Called from a callback thread, so finishLoading reposts itself to the
                        // main thread.
                        finishLoading();
                    }

                    @Override
                    public void onSuccess(List<FriendBean> list) {
                        if (requestGeneration != mLoadGeneration
                                || !TextUtils.equals(requestUserId,
                                ChatManager.Instance().getUserId())) {
                            return;
                        }
                        AppApplication.watchdogLog("好友列表 onSuccess(本地) 回来了，耗时="
                                + (SystemClock.elapsedRealtime() - requestStart) + "ms size="
                                + (list == null ? -1 : list.size()));
                        setData(list);
                        finishLoading();
                    }
                });
            } else {
                // 先用本地数据显示首屏，再用网络数据刷新
                ChatManager.Instance().getFriendList(false, new GetFriendListCallBack() {
                    @Override
                    public void onFail(int code, String msg) {
                        String message = "Contact local read failed code=" + code;
                    }

                    @Override
                    public void onSuccess(List<FriendBean> list) {
                        // The local result is applied only while the round is still current and
                        // only if it is non-empty. This branch never calls finishLoading, so
                        // loading lasts until the network callback or the timeout.
                        if (requestGeneration == mLoadGeneration
                                && TextUtils.equals(requestUserId,
                                ChatManager.Instance().getUserId())
                                && list != null && !list.isEmpty()) {
                            setData(list);
                        }
                    }
                });
                AppApplication.watchdogLog("好友列表 走网络分支 getFriendList(true)（onSuccess 会被 post 到 workHandler）");
                // The network read follows the local read in the same thread; its result replaces
                // the local one through a newer dataVersion.
                ChatManager.Instance().getFriendList(true, new GetFriendListCallBack() {
                    @Override
                    public void onFail(int code, String msg) {
                        if (requestGeneration != mLoadGeneration
                                || !TextUtils.equals(requestUserId,
                                ChatManager.Instance().getUserId())) {
                            return;
                        }
                        AppApplication.watchdogLog("好友列表 onFail code=" + code + " msg=" + msg
                                + " 耗时=" + (SystemClock.elapsedRealtime() - requestStart) + "ms");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show(ErrorMessageResolver.getInstance(getActivity()).getMessage(code));
                        }
                        finishLoading();
                    }

                    @Override
                    public void onSuccess(List<FriendBean> list) {
                        if (requestGeneration != mLoadGeneration
                                || !android.text.TextUtils.equals(requestUserId,
                                ChatManager.Instance().getUserId())) {
                            return; // 已被新一轮 getData 取代，丢弃旧结果
                        }
                        AppApplication.watchdogLog("好友列表 onSuccess(网络) 回来了，耗时="
                                + (SystemClock.elapsedRealtime() - requestStart) + "ms size="
                                + (list == null ? -1 : list.size()));
                        setData(list);
                        // Switches later getData rounds to the local-only branch.
                        UserPrefs.setFirstRequestContact(true);
                        finishLoading();
                    }
                });
            }
        }).start();
    }

    private void buildData(List<FriendBean> friendBeans, int requestGeneration,
            String requestUserId, int viewVersion) {
        long modelStart = LoadDiagnostics.nowRealtime();
        List<ContactEntity> arrFriend = new ArrayList<ContactEntity>();
        List<ContactEntity> arrStar = new ArrayList<ContactEntity>();
        if (friendBeans != null && !friendBeans.isEmpty()){
            for (int i = 0; i < friendBeans.size(); i++) {
                FriendBean item = friendBeans.get(i);
                // Null entries and entries without a uid are skipped.
                if(item == null || TextUtils.isEmpty(item.getFriend_uid())){
                    continue;
                }
                String extra = item.getLocalExt();
                boolean isStar = FriendDataCache.getInstance().isStarFriend(extra);
                ContactEntity friendEntity = new ContactEntity();
                friendEntity.setAlias(item.getAlias());
                friendEntity.setAvatar(item.getAvatar());
                friendEntity.setDisplay_name(item.getDisplay_name());
                friendEntity.setFriend_uid(item.getFriend_uid());
                friendEntity.setExtra(extra);

                if (isStar) {
                    // A separate entity for the star section, so a starred friend is listed twice:
                    // once in that section and once under its letter.
                    ContactEntity starEntity = new ContactEntity();
                    starEntity.setAlias(item.getAlias());
                    starEntity.setAvatar(item.getAvatar());
                    starEntity.setDisplay_name(item.getDisplay_name());
                    starEntity.setFriend_uid(item.getFriend_uid());
                    starEntity.setLetters("星标好友");
                    starEntity.setExtra(extra);
                    arrStar.add(starEntity);
                }

                // The alias is preferred over the display name when it is set.
                String nickname = !TextUtils.isEmpty(item.getAlias()) ? item.getAlias() : item.getDisplay_name();
                String pinyin = BaseUtil.getPinyin(nickname);
                if (!TextUtils.isEmpty(pinyin)) {
                    // The first pinyin character is uppercased and kept only if it is A–Z. For
                    // example, pinyin "zhang" gives "Z", and "3m" gives "#".
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    if (sortString.matches("[A-Z]")) {
                        friendEntity.setLetters(sortString.toUpperCase());
                    } else {
                        friendEntity.setLetters("#");
                    }
                } else {
                    // Empty pinyin also files the friend under "#".
                    friendEntity.setLetters("#");
                }

                arrFriend.add(friendEntity);

            }
            // 按拼音排序，星标好友放在最前
            Collections.sort(arrStar, mPinyinComparator);
            Collections.sort(arrFriend, mPinyinComparator);
            // Each list is sorted on its own before the stars are prepended, so the star block
            // stays at the head whatever order the comparator gives.
            arrFriend.addAll(0, arrStar);
        }

        // A build that finishes after the fragment detached is dropped before touching the UI.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        LoadDiagnostics.record("contacts.models", modelStart, arrFriend.size());
        activity.runOnUiThread(() -> {
            // 仅当最新一轮、未被丢弃的构建才刷新 UI
            if (!isAdded() || getView() == null || requestGeneration != mLoadGeneration
                    || viewVersion != dataVersion.get()
                    || !TextUtils.equals(requestUserId, ChatManager.Instance().getUserId())) {
                return;
            }
            // Cleared and refilled in place because the adapter holds these same list instances.
            mStars.clear();
            mStars.addAll(arrStar);
            mDatas.clear();
            mDatas.addAll(arrFriend);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 结束当前加载；非主线程调用时切回主线程执行。
     */
    final void finishLoading() {
        // Off the main thread, it captures the generation and reposts itself. The reposted call
        // does nothing if a newer round began, so a late finish cannot end that round's loading
        // state.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final int finishedGeneration = mLoadGeneration;
            mLoadTimeoutHandler.post(() -> {
                if (finishedGeneration == mLoadGeneration) {
                    finishLoading();
                }
            });
            return;
        }
        // Clearing the flag, cancelling the timeout and dismissing the dialog all happen together
        // on the main thread.
        isLoading = false;
        mLoadTimeoutHandler.removeCallbacks(mLoadTimeoutTask);
        DialogMaker.dismissProgressDialog();
    }
    // 设置 onResume 时是否重新请求数据
    public void isRequestData(boolean isRequestData){
        // Takes effect at the next onResume.
        this.isRequestData = isRequestData;
    }
    @Override
    public void onDestroy() {
        // Interrupts a build in progress, and setData stops submitting after this.
        modelWorker.shutdownNow(); // 停止后台构建任务
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // 退出页面后立即推进代数，未完成的回调和后台构建不再回刷 UI。
        mLoadGeneration++;
        // Bumping dataVersion too makes any build still queued or running skip its UI update.
        dataVersion.incrementAndGet();
        isLoading = false;
        // Drops both the pending timeout and any finishLoading reposts.
        mLoadTimeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Avoids starting a second round while one is still loading.
        if (isLoading) {
            return;
        }
        String message = "onResume: " + isRequestData;
        // 没有请求在途且需要刷新时才重新请求
        if (isRequestData) {
            getData();
        }
    }

}
