/*
 * Shows the phone's address book as a searchable, letter-indexed list and marks which numbers
 * belong to registered Mina users, to friends, or to users with a pending request. Loading runs in
 * stages. A worker thread reads and normalizes the numbers and shows them as invitable contacts.
 * matchContacts sends them to the server, the friend list is fetched, buildAndRender merges
 * everything, and enrichPendingRequests adds pending flags. Every async step carries the
 * loadGeneration value it started with and rechecks isCurrent, so results for a destroyed view or
 * another account are dropped. allContacts holds the full result and mContactEntities the filtered
 * rows the adapter shows.
 */
package com.netease.nim.uikit.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.Bean.FriendRequestBean;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetFriendRequestListCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.ui.chat.ContactLetterComparator;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.UserSession;
import com.jalrino.talk.ui.member.bean.ContactMobileV2Bean;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.ui.team.activity.VerifyApplyActivity;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.PhoneNumberNormalizer;
import com.jalrino.talk.widget.SideBar;
import com.netease.nim.uikit.contact.adapter.ContactsAdapter;

import im.mina.chat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MobileNewFragment extends BaseFragment {
    /**
     * Section label set on every server-matched contact, keeping them apart from the letter
     * sections of unregistered numbers.
     */
    private static final String SECTION_FIRA = "★Mina用户";

    /**
     * getPhoneContacts reads index 0 as the display name and index 1 as the number, so this column
     * order must stay fixed.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
    };

    @BindView(R.id.dialog)
    TextView dialog;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.sideBar)
    SideBar sideBar;
    @BindView(R.id.contact_search)
    EditText contactSearch;
    @BindView(R.id.contact_status)
    TextView contactStatus;
    /**
     * 显示的联系人列表数据
     */
    private List<ContactEntity> mContactEntities = new ArrayList<>();
    /**
     * 原始联系人数据（未过滤），供搜索过滤使用
     */
    private final List<ContactEntity> allContacts = new ArrayList<>();
    /** 搜索框为空时恢复显示的匹配状态文案 */
    private String matchStatus = "正在读取手机联系人…";
    /**
     * 页面存活标记，异步回调只能改当前页面状态
     */
    private volatile boolean viewDisposed;
    /**
     * 页面创建时读取到的登录身份，用于丢弃其他账号的异步结果
     */
    private String loadAccount;
    /**
     * 视图创建和销毁时自增，携带旧代号的异步任务不再生效
     */
    private volatile int loadGeneration;
    /**
     * 当前登录用户昵称，用于邀请
     */
    private String selfNickname;
    /**
     * 拼音比较器
     */
    private ContactLetterComparator mPinyinComparator;
    private ContactsAdapter mContactsAdapter;
    private LinearLayoutManager manager;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_mobile_new;
    }

    @Override
    public void initPresenter() {

    }

    /**
     * 将匹配成功的手机通讯录联系人与 Mina 好友关系合并成统一结果。
     */
    final void buildAndRender(Map<String, String> rawMap, ContactMobileV2Bean bean,
                              Set<String> friendUids, int request) {
        // The list is built on the calling thread and only the render is posted to the UI thread,
        // where the generation is checked again because the view may have gone meanwhile.
        List<ContactEntity> list = buildList(rawMap, bean, friendUids);
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                if (!isCurrent(request)) return;
                matchStatus = "共 " + list.size() + " 位联系人，点击右侧按钮联系或邀请";
                showContacts(list);
            });
        }
        // Called even when the render was skipped; enrichPendingRequests rechecks isCurrent
        // itself, and the render runnable is queued before any pending flags can be applied.
        enrichPendingRequests(list, request);
    }

    /**
     * Each matched phone is removed from a copy of rawMap so it appears once, as a registered
     * entry, and what is left becomes unregistered and invitable. Example: rawMap holds P1 and P2
     * and the server matches P1; the result is registered P1 under SECTION_FIRA, then unregistered
     * P2 under its pinyin initial. With a null bean, as on the local pass, every number is
     * unregistered.
     */
    private List<ContactEntity> buildList(Map<String, String> rawMap,
                                          ContactMobileV2Bean bean,
                                          Set<String> friendUids) {
        List<ContactEntity> list = new ArrayList<>();
        // Copy keeps the caller's map intact, since the same map is passed on to matchContacts
        // after the local pass.
        Map<String, String> remaining = new LinkedHashMap<>(rawMap);
        if (bean != null && bean.getResultData() != null) {
            Set<String> seenPhones = new HashSet<>();
            for (ContactMobileV2Bean.MatchedUser user : bean.getResultData()) {
                // Only the first match per phone is kept, so a repeated phone in the result data
                // gives no duplicate row.
                if (!seenPhones.add(user.getPhone())) {
                    continue;
                }
                String localName = remaining.remove(user.getPhone());
                ContactEntity item = new ContactEntity();
                item.setLetters(SECTION_FIRA);
                item.setRegistered(true);
                item.setFriend(friendUids.contains(user.getAccid()));
                item.setFriend_uid(user.getAccid());
                item.setPhone(user.getPhone());
                item.setDisplay_name(user.getName());
                // Prefers the name saved on the phone; a phone missing from the local map yields
                // null here and the server name is used.
                item.setAlias(TextUtils.isEmpty(localName) ? user.getName() : localName);
                item.setAvatar(user.getAvatar());
                list.add(item);
            }
        }
        // 手机通讯录中的非 Mina 用户始终作为可邀请联系人展示。
        for (Map.Entry<String, String> entry : remaining.entrySet()) {
            ContactEntity item = new ContactEntity();
            item.setRegistered(false);
            item.setPhone(entry.getKey());
            item.setAlias(TextUtils.isEmpty(entry.getValue()) ? entry.getKey() : entry.getValue());
            String letters = BaseUtil.toPinyin(entry.getValue());
            // Example: a name whose pinyin starts with "z" files under "Z"; an empty result or a
            // first character that is not an ASCII letter files under "#".
            if (!TextUtils.isEmpty(letters) && letters.substring(0, 1).toUpperCase().matches("[A-Z]")) {
                item.setLetters(letters.substring(0, 1).toUpperCase());
            } else {
                item.setLetters("#");
            }
            list.add(item);
        }
        // Registered entries come first. Returning 0 among them keeps the server's order because
        // Collections.sort is stable. Only unregistered entries are ordered by the pinyin
        // comparator.
        Collections.sort(list, new Comparator<ContactEntity>() {
            @Override
            public int compare(ContactEntity o1, ContactEntity o2) {
                if (o1.isRegistered() != o2.isRegistered()) {
                    return o1.isRegistered() ? -1 : 1;
                }
                if (o1.isRegistered()) {
                    return 0;
                }
                return mPinyinComparator.compare(o1, o2);
            }
        });
        return list;
    }

    /** 只补充待处理标记；即使读取申请失败，本地显示结果仍然保持可用。 */
    private void enrichPendingRequests(List<ContactEntity> entities, int request) {
        // Checked before the request so a stale load does not query the SDK at all.
        if (!isCurrent(request)) return;
        ChatManager.Instance().getFriendRequestList(new GetFriendRequestListCallBack() {
            @Override
            public void onSuccess(List<FriendRequestBean> requestList) {
                if (requestList == null || requestList.isEmpty()) {
                    return;
                }
                Set<String> pendingUids = new HashSet<>();
                for (FriendRequestBean req : requestList) {
                    // Only requests with status 1 count as pending; if none qualify nothing is
                    // marked.
                    if (req.getStatus() == 1) {
                        pendingUids.add(req.getFriend_uid());
                    }
                }
                if (pendingUids.isEmpty()) {
                    return;
                }
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    if (!isCurrent(request)) return;
                    for (ContactEntity entity : entities) {
                        // Skips entities already replaced by a newer showContacts call,
                        // unregistered numbers and existing friends, so only registered
                        // non-friends can become pending.
                        if (!allContacts.contains(entity) || !entity.isRegistered()
                                || entity.isFriend()) {
                            continue;
                        }
                        if (pendingUids.contains(entity.getFriend_uid())) {
                            entity.setPending(true);
                            // The row may be hidden by the current search; only a visible row is
                            // refreshed, and a hidden one keeps the flag on the same object for
                            // the next filterContacts.
                            int visiblePosition = mContactEntities.indexOf(entity);
                            if (visiblePosition >= 0) {
                                mContactsAdapter.notifyItemChanged(visiblePosition);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // 申请读取仅影响“待处理”标记，不能阻断基本联系人展示。
            }
        });
    }

    /**
     * Rebuilds the visible rows from allContacts with the current search text and sets the status
     * line: matchStatus when the box is empty, otherwise a no-result or count message. Touches
     * views and the adapter, so every caller runs it on the UI thread.
     */
    private void filterContacts() {
        mContactEntities.clear();
        mContactEntities.addAll(
                PhoneContactPresentation.filter(allContacts, contactSearch.getText().toString()));
        mContactsAdapter.notifyDataSetChanged();
        contactStatus.setText(TextUtils.isEmpty(contactSearch.getText()) ? matchStatus
                : mContactEntities.isEmpty() ? "没有找到符合条件的联系人"
                : "找到 " + mContactEntities.size() + " 位联系人");
    }

    /**
     * Reads the address book on a named worker thread, keyed by normalized number, so each number
     * is kept once with the first name the cursor returns and numbers the normalizer turns to null
     * are dropped. A failing query, such as the SecurityException raised without contacts
     * permission, shows an error status and ends the load.
     */
    private void getPhoneContacts() {
        // 记录当前代号，异步结果据此判断是否过期。
        int request = loadGeneration;
        Activity activity = getActivity();
        // Without an activity there is no resolver and no UI thread to post to, so nothing loads.
        if (activity == null) return;
        new Thread(() -> {
            if (!isCurrent(request)) return;
            Map<String, String> raw = new LinkedHashMap<>();
            ContentResolver cr = activity.getContentResolver();
            try (Cursor cursor = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PHONES_PROJECTION, null, null, null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String phone = PhoneNumberNormalizer.normalizePhone(
                                cursor.getString(1));
                        if (phone != null && !raw.containsKey(phone)) {
                            raw.put(phone, cursor.getString(0));
                        }
                    }
                }
            } catch (RuntimeException e) {
                activity.runOnUiThread(() -> {
                    if (!isCurrent(request)) return;
                    matchStatus = "无法读取手机联系人，请检查通讯录权限后重新进入";
                    filterContacts();
                });
                return;
            }

            // 在工作线程读取当前登录用户的昵称。
            String nickname = null;
            try {
                // The nickname is read only if the SDK user is still the account captured in
                // initView and the local record belongs to that account; otherwise it stays null.
                if (TextUtils.equals(loadAccount, ChatManager.Instance().getUserId())) {
                    FriendBean member = ChatManager.Instance().getLocalFriendInfo(loadAccount);
                    if (member != null && TextUtils.equals(
                            loadAccount, member.getFriend_uid())) {
                        nickname = member.getDisplay_name();
                    }
                }
            } catch (RuntimeException ignored) {
                // 昵称读取失败不影响手机联系人展示。
            }

            final String senderNickname = nickname;
            // This local pass, with no server data and no friends, shows every number as invitable
            // before matching finishes.
            List<ContactEntity> localList = buildList(raw, null, new HashSet<>());
            activity.runOnUiThread(() -> {
                if (!isCurrent(request)) return;
                selfNickname = senderNickname;
                matchStatus = localList.isEmpty() ? "手机通讯录暂无可展示的手机号"
                        : "已展示手机联系人，正在匹配 Mina 好友…";
                showContacts(localList);
                // Matching starts from the UI thread only after the local list is shown, with the
                // same raw map and generation.
                matchContacts(raw, request);
            });
        }, "mina-phone-contacts").start();
    }

    private void initAdapter() {
        // The adapter holds this same list instance, which is why filterContacts clears and
        // refills it instead of assigning a new list.
        mContactsAdapter = new ContactsAdapter(getActivity(), mContactEntities, false, false);
        this.manager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(this.manager);
        recyclerview.setAdapter(mContactsAdapter);
        //设置头布局是否可以点击
        mContactsAdapter.setHeadCanClick(false);
        //设置是否加载联系人
        mContactsAdapter.setLoadContacts(false);
        //是否显示添加好友
        mContactsAdapter.setShowAddFriend(true);
        mContactsAdapter.setOnInviteClickListener(contact -> {
            // Taps after the view is torn down or the account changed do nothing.
            if (!isCurrent(loadGeneration)) return;
            // selfNickname may still be null if it was not loaded; a false result from open shows
            // a retry toast.
            if (!PhoneContactInvite.open(
                    getActivity(), contact.getPhone(), selfNickname)) {
                ToastUtils.show("暂时无法打开邀请，请稍后重试");
            }
        });
    }

    private void initData() {
        getPhoneContacts();
    }

    private void initListener() {
        contactSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; filterContacts reads the box text itself.
                filterContacts();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mContactsAdapter.getPositionForSection(s.charAt(0));
                // -1 means no row has that letter, so the list stays where it is.
                if (position != -1) {
                    manager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        mContactsAdapter.setOnAddFriendClickListener(position -> {
            // position indexes the filtered visible rows, not allContacts.
            ContactEntity contactEntity = mContactEntities.get(position);
            Intent intent = new Intent(getActivity(), VerifyApplyActivity.class);
            intent.putExtra("account", contactEntity.getFriend_uid());
            startActivity(intent);
        });
        mContactsAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ContactEntity contactEntity = mContactEntities.get(position);
                // Unregistered numbers have no user id, so tapping them opens nothing.
                if (contactEntity.isRegistered()) {
                    UserDataActivity.startAction(getActivity(), contactEntity.getFriend_uid(), "通讯录");
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 校验异步结果仍属于当前页面和当前登录身份，旧账号结果不会刷新新会话列表。
     */
    final boolean isCurrent(int request) {
        Activity activity = getActivity();
        // Example: initView raises loadGeneration to 1 and a load captures 1; onDestroyView raises
        // it to 2, so that load's callbacks fail here, and the next initView makes it 3. The
        // account test fails once the session account differs from the one captured in initView.
        return !viewDisposed
                && request == loadGeneration
                && activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && TextUtils.equals(loadAccount, UserSession.getAccount());
    }

    /**
     * 将手机号提交服务器，匹配已注册的 Mina 用户。
     */
    private void matchContacts(Map<String, String> rawMap, int request) {
        if (!isCurrent(request)) return;
        // No local numbers means nothing to send; the status from the local pass stays.
        if (rawMap.isEmpty()) {
            return;
        }
        String account = UserSession.getAccount();
        String userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // Without a complete session the local list stays and only a login hint is shown.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            matchStatus = "当前仅展示手机联系人，请登录后匹配 Mina 好友";
            filterContacts();
            return;
        }
        // The number list is a copy of the normalized keys in address-book order.
        ApiUtils.searchContactsV2(getActivity(), account, userId,
                new ArrayList<>(rawMap.keySet()), token, 
                new ApiUtils.ResultCallback<ContactMobileV2Bean>() {
                    @Override
                    public void onFailed(String errcode, String errmsg) {
                        // Failure keeps the local, all-invitable list and only changes the status
                        // text.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                if (!isCurrent(request)) return;
                                matchStatus = "匹配暂不可用，已保留手机联系人，仍可发送邀请";
                                filterContacts();
                            });
                        }
                    }

                    @Override
                    public void onSuccess(ContactMobileV2Bean bean) {
                        if (isCurrent(request)) {
                            // The friend lookup continues on its own worker thread, with the
                            // generation checked again there.
                            resolveFriendUidsThenBuildList(rawMap, bean, request);
                        }
                    }
                });
    }

    /**
     * Fetches the friend list on a new thread; FriendListCallback then calls buildAndRender with
     * the friend ids so matched users can be marked as friends.
     */
    private void resolveFriendUidsThenBuildList(Map<String, String> rawMap,
                                                ContactMobileV2Bean bean, int request) {
        if (!isCurrent(request)) return;
        new Thread(() -> {
            if (!isCurrent(request)) return;
            // 在工作线程读取好友列表。
            ChatManager.Instance().getFriendList(false,
                    new FriendListCallback(this, request, rawMap, bean));
        }).start();
    }

    /**
     * Replaces the full data set and reapplies the current search, so an active query survives
     * each loading stage.
     */
    private void showContacts(List<ContactEntity> list) {
        allContacts.clear();
        allContacts.addAll(list);
        filterContacts();
    }

    @Override
    protected void initView() {
        viewDisposed = false;
        mContactEntities.clear();
        allContacts.clear();
        selfNickname = null;
        matchStatus = "正在读取手机联系人…";
        // Captured once; isCurrent compares it with the session account on every callback.
        loadAccount = UserSession.getAccount();
        // Raised before initData so the new load captures the new value and tasks from an earlier
        // view of this fragment become stale.
        loadGeneration++;
        //拼音比较器
        mPinyinComparator = new ContactLetterComparator();
        sideBar.setTextView(dialog);
        // The adapter must exist before initListener registers its listeners and before any load
        // result refreshes it.
        initAdapter();
        initData();
        initListener();
    }

    @Override
    public void onDestroyView() {
        // 使仍在进行的异步任务失效。
        viewDisposed = true;
        // Raising the generation as well as setting the flag keeps these tasks stale even after a
        // later initView clears viewDisposed.
        loadGeneration ++;
        super.onDestroyView();
    }
}
