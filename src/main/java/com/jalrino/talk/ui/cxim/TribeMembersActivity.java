/*
 * Shows a group's members in a searchable grid, loading group info and member pages from
 * ChatManager side by side. Each request is tagged, info with a generation number and members with
 * a page cursor, and arms a 30-second timeout on the main handler. Success, failure and timeout
 * all pass through a guard, so only the first outcome for the current request is applied. Member
 * pages get friend display names on a single background thread before they are applied on the main
 * thread. Every callback first calls current(), which closes the screen and drops loaded data if
 * the group, user or IM token no longer match those captured in initView.
 */
package com.jalrino.talk.ui.cxim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.adapter.TeamHeadNewAdapter;
import com.jalrino.talk.ui.cxim.bean.TeamHeadBeanNew;
import com.jalrino.talk.ui.design.GridSpanController;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.group.GroupMemberCache;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeMembersActivity extends BaseActivity {
    /**
     * Used both as the page size for TribeMemberPages and as the count asked of
     * getGroupMemberList, so the two must stay equal.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Delay before a pending info or page request is treated as failed.
     */
    private static final long TIMEOUT_MS = 30_000L;

    /**
     * Every SDK callback is posted here, so the fields below are only read and written on the main
     * thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so friend-name lookups for successive pages run one at a time; onDestroy
     * shuts it down.
     */
    private final ExecutorService namesWorker = Executors.newSingleThreadExecutor();
    private final TribeMemberPages<GroupMemberDb> pages =
            new TribeMemberPages<>(PAGE_SIZE, GroupMemberDb::getMid);
    /**
     * Member id to friend display name, accumulated across pages and used both for search and as a
     * fallback alias.
     */
    private final Map<String, String> nicknames = new HashMap<>();
    private final TeamHeadNewAdapter adapter = new TeamHeadNewAdapter();

    private TextView title;
    private TextView count;
    private TextView status;
    private TextView empty;
    private TextView more;
    private TextView infoStatus;
    private View infoRetry;
    private View loading;
    private ClearEditText search;
    private GridSpanController grid;

    private String tid;
    private String viewer;
    private String viewerToken;
    private String extra;
    /**
     * Member total from the group info, or null when the info is not loaded or reported a negative
     * total.
     */
    private Integer total;
    private GroupMemberCache roleStore;
    /**
     * True only after a successful info response; openMember refuses to open profiles until then.
     */
    private boolean infoReady;
    private boolean infoPending;
    /**
     * Incremented on each info request; a callback whose captured generation differs is ignored.
     */
    private int infoGeneration;
    /**
     * Only affects which empty-list message renderMembers shows.
     */
    private boolean pagePending;
    /**
     * Set from the info response and overwritten when the viewer's own row appears in a loaded
     * page.
     */
    private boolean isManager;
    /**
     * Held so success or failure can cancel the pending timeout; only the latest one of each kind
     * is tracked.
     */
    private Runnable infoTimeout;
    private Runnable pageTimeout;

    public static void startAction(Context context, String tid) {
        Intent intent = new Intent(context, TribeMembersActivity.class);
        intent.putExtra("tid", tid);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tribe_members;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        // These three values are the identity that current() later compares against the live
        // intent, user id and token.
        tid = getIntent().getStringExtra("tid");
        viewer = ChatManager.Instance().getUserId();
        viewerToken = UserPrefs.getImToken();

        ToolBarOptions options = new ToolBarOptions();
        setToolBar((MyToolbar) findViewById(R.id.myToolbar), options);
        title = findViewById(R.id.im_tribe_members_title);
        count = findViewById(R.id.im_tribe_members_count);
        status = findViewById(R.id.im_tribe_members_status);
        empty = findViewById(R.id.im_tribe_members_empty);
        more = findViewById(R.id.im_tribe_members_more);
        infoStatus = findViewById(R.id.im_tribe_members_info_status);
        infoRetry = findViewById(R.id.im_tribe_members_info_retry);
        loading = findViewById(R.id.im_tribe_members_loading);
        search = findViewById(R.id.edt_search);
        RecyclerView list = findViewById(R.id.im_tribe_members_list);
        grid = new GridSpanController(list);
        adapter.setAdmin(false);
        list.setAdapter(adapter);

        adapter.setOnItemClickListener((a, v, p) -> openMember(p));
        more.setOnClickListener(v -> requestPage());
        infoRetry.setOnClickListener(v -> requestInfo());
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            // Re-filters only the members already loaded on each keystroke; it does not fetch
            // anything.
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) { renderMembers(); }
            @Override public void afterTextChanged(Editable s) {}
        });

        // Without a group id or a viewer no request is made and the load-more button is hidden.
        if (TextUtils.isEmpty(tid) || TextUtils.isEmpty(viewer)) {
            status.setText("\u90e8\u843d\u6216\u767b\u5f55\u4fe1\u606f\u7f3a\u5931\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5");
            more.setVisibility(View.GONE);
            return;
        }
        // Rendering first shows the count and empty messages before any data arrives.
        renderMembers();
        requestInfo();
        requestPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // current() may finish the activity here when the login or group changed while paused.
        if (tid == null || viewer == null || !current(tid, viewer)) return;
        if (roleStore == null) {
            // Created once, lazily; its callback redraws the grid.
            roleStore = new GroupMemberCache(tid, () -> adapter.notifyDataSetChanged());
        }
        roleStore.startRefresh();
    }

    @Override
    protected void onPause() {
        // Pairs with startRefresh in onResume so refreshing only runs while the screen is visible.
        if (roleStore != null) roleStore.stopRefresh();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (roleStore != null) roleStore.release();
        // Removing all main-handler messages stops pending timeouts and posted results from
        // running after destruction; shutdownNow also interrupts a running name lookup.
        pages.close();
        main.removeCallbacksAndMessages(null);
        namesWorker.shutdownNow();
        if (grid != null) grid.detach();
        super.onDestroy();
    }

    private void requestInfo() {
        // Only one info request at a time; retry is only reachable after failInfo clears
        // infoPending.
        if (!current(tid, viewer) || infoPending) return;
        String requestTid = tid;
        String requestViewer = viewer;
        int generation = ++infoGeneration;
        infoPending = true;
        infoReady = false;
        infoStatus.setVisibility(View.VISIBLE);
        infoStatus.setText("\u6b63\u5728\u83b7\u53d6\u90e8\u843d\u8d44\u6599\u2026");
        infoRetry.setVisibility(View.GONE);
        // The timeout captures this request's generation, so it is a no-op once a newer request
        // exists or this one has finished.
        infoTimeout = () -> failInfo(requestTid, requestViewer, generation,
                "\u90e8\u843d\u8d44\u6599\u52a0\u8f7d\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5");
        main.postDelayed(infoTimeout, TIMEOUT_MS);
        try {
            ChatManager.Instance().getGroupInfo(true, requestTid, new GetGroupInfoWithMemberTotalCallBack() {
                @Override
                public void onSuccess(GroupDB group, int memberTotal) {
                    main.post(() -> {
                        // Drops the result when identity changed, when a timeout or failure
                        // already ended this request, or when a newer request was started.
                        if (!current(requestTid, requestViewer)
                                || !infoPending || generation != infoGeneration) return;
                        // A missing group or a response for a different group id is treated as a
                        // failure.
                        if (group == null || !TextUtils.equals(requestTid, group.getGroup_id())) {
                            failInfo(requestTid, requestViewer, generation,
                                    "\u90e8\u843d\u8d44\u6599\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                            return;
                        }
                        main.removeCallbacks(infoTimeout);
                        infoPending = false;
                        infoReady = true;
                        total = memberTotal >= 0 ? memberTotal : null;
                        extra = group.getRemoteExt();
                        GroupMemberDb self = ChatManager.Instance().getGroupMemberInfo(
                                requestTid, requestViewer);
                        // The viewer counts as a manager when they own the group or their member
                        // type is 1 or 2.
                        isManager = TextUtils.equals(requestViewer, group.getOwner())
                                || (self != null && (self.getType() == 1 || self.getType() == 2));
                        GroupMemberCache.saveAdminFlag(requestViewer, requestTid, isManager);
                        infoStatus.setVisibility(View.GONE);
                        title.setText(total == null ? "\u90e8\u843d\u6210\u5458" : "\u90e8\u843d\u6210\u5458\uff08" + total + "\uff09");
                        renderMembers();
                        // When every page was already loaded before the info arrived, the
                        // completed label is refreshed because it depends on total.
                        if (pages.isEndReached()) status.setText(completedLabel());
                    });
                }

                @Override
                public void onFail(int code, String error) {
                    // Posted to the main thread; failInfo's guard discards it if the request
                    // already finished.
                    main.post(() -> failInfo(requestTid, requestViewer, generation,
                            sdkError(code, error)));
                }
            });
        } catch (RuntimeException error) {
            // A synchronous throw fails at once, which also removes the timeout just posted.
            failInfo(requestTid, requestViewer, generation, "\u90e8\u843d\u8d44\u6599\u8bf7\u6c42\u672a\u5b8c\u6210\uff0c\u8bf7\u91cd\u8bd5");
        }
    }

    private void failInfo(String requestTid, String requestViewer,
            int generation, String message) {
        // Shared with the timeout and onFail: whichever of success, failure or timeout runs first
        // wins, and the rest return here.
        if (!current(requestTid, requestViewer) || !infoPending || generation != infoGeneration) return;
        main.removeCallbacks(infoTimeout);
        infoPending = false;
        infoReady = false;
        infoStatus.setText(message);
        infoRetry.setVisibility(View.VISIBLE);
    }

    private void requestPage() {
        if (!current(tid, viewer)) return;
        // When pages hands out no cursor, no request is made and the UI is left unchanged.
        TribeMemberPages.PageCursor cursor = pages.startLoad();
        if (cursor == null) return;

        String requestTid = tid;
        String requestViewer = viewer;
        // Captured before the request so finishPage can check the member cache is still valid for
        // the same moment.
        long cachedTime = GroupMemberCache.getCachedTime(requestTid);
        pagePending = true;
        status.setText("\u6b63\u5728\u52a0\u8f7d\u6210\u5458\u2026");
        more.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
        pageTimeout = () -> failPage(cursor, requestTid, requestViewer,
                "\u6210\u5458\u52a0\u8f7d\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5");
        main.postDelayed(pageTimeout, TIMEOUT_MS);

        try {
            ChatManager.Instance().getGroupMemberList(true, requestTid,
                    cursor.page, PAGE_SIZE, new GetGroupMemberListCallBack() {
                @Override
                public void onSuccess(List<GroupMemberDb> loaded) {
                    main.post(() -> {
                        // A callback for a cursor that is no longer current is dropped.
                        if (!current(requestTid, requestViewer) || !pages.isCurrent(cursor)) return;
                        if (loaded == null) {
                            // A null list is forwarded with no names and applyPage decides the
                            // outcome.
                            finishPage(cursor, requestTid, requestViewer, cachedTime,
                                    null, Collections.emptyMap());
                            return;
                        }
                        // The worker iterates its own copy rather than the SDK's list.
                        List<GroupMemberDb> snapshot = new ArrayList<>(loaded);
                        // Friend display names are looked up off the main thread.
                        namesWorker.execute(() -> {
                            Map<String, String> names = new HashMap<>();
                            for (GroupMemberDb member : snapshot) {
                                // Null members or blank ids get no name; an exception for one
                                // member skips only that member.
                                if (member == null || TextUtils.isEmpty(member.getMid())) continue;
                                try {
                                    FriendBean friend = ChatManager.Instance()
                                            .getLocalFriendInfo(member.getMid());
                                    if (friend != null && !TextUtils.isEmpty(friend.getDisplay_name())) {
                                        names.put(member.getMid(), friend.getDisplay_name());
                                    }
                                } catch (RuntimeException ignored) {
                                }
                            }
                            // Names are applied back on the main thread together with the page.
                            main.post(() -> finishPage(cursor, requestTid, requestViewer,
                                    cachedTime, snapshot, names));
                        });
                    });
                }

                @Override
                public void onFail(int code, String error) {
                    main.post(() -> failPage(cursor, requestTid, requestViewer, sdkError(code, error)));
                }
            });
        } catch (RuntimeException error) {
            failPage(cursor, requestTid, requestViewer, "\u6210\u5458\u8bf7\u6c42\u672a\u5b8c\u6210\uff0c\u8bf7\u91cd\u8bd5");
        }
    }

    private void finishPage(TribeMemberPages.PageCursor cursor, String requestTid,
            String requestViewer, long cachedTime, List<GroupMemberDb> loaded,
            Map<String, String> loadedNames) {
        if (!current(requestTid, requestViewer)) return;
        // If the cached identity changed since the request began, the page is discarded as a
        // failure instead of applied.
        if (!GroupMemberCache.isCacheValid(requestViewer, viewerToken, requestTid, cachedTime)) {
            failPage(cursor, requestTid, requestViewer,
                    "\u6210\u5458\u8eab\u4efd\u5df2\u53d8\u5316\uff0c\u8bf7\u91cd\u8bd5\u52a0\u8f7d");
            return;
        }
        TribeMemberPages.Result result = pages.applyPage(cursor, loaded);
        // A stale page leaves the UI and timeout untouched, as another load owns them.
        if (result == TribeMemberPages.Result.STALE) return;
        main.removeCallbacks(pageTimeout);
        pagePending = false;
        loading.setVisibility(View.GONE);
        more.setEnabled(true);
        // Any result other than APPLIED ends the load with a retry label; STALLED gets its own
        // message, every other result the generic one.
        if (result != TribeMemberPages.Result.APPLIED) {
            status.setText(result == TribeMemberPages.Result.STALLED
                    ? "\u6682\u672a\u52a0\u8f7d\u5230\u66f4\u591a\u6210\u5458\uff0c\u8bf7\u91cd\u8bd5"
                    : "\u6682\u65f6\u65e0\u6cd5\u52a0\u8f7d\u6210\u5458\uff0c\u8bf7\u91cd\u8bd5");
            more.setText("\u91cd\u8bd5\u52a0\u8f7d");
            renderMembers();
            return;
        }
        // Only applied pages reach the shared member cache and the nickname map.
        GroupMemberCache.updateMembers(requestViewer, viewerToken, requestTid, cachedTime, loaded);
        nicknames.putAll(loadedNames);
        for (GroupMemberDb member : loaded) {
            // For example, finding the viewer with type 2 sets isManager true, and type 0 sets it
            // false, overriding the value from requestInfo.
            if (TextUtils.equals(viewer, member.getMid())) {
                isManager = member.getType() == 1 || member.getType() == 2;
            }
        }
        status.setText(pages.isEndReached() ? completedLabel() : "\u8fd8\u6709\u6210\u5458\u53ef\u7ee7\u7eed\u663e\u793a");
        // The load-more button hides once the last page has been reached.
        more.setVisibility(pages.isEndReached() ? View.GONE : View.VISIBLE);
        more.setText("\u52a0\u8f7d\u66f4\u591a\u6210\u5458");
        renderMembers();
    }

    private void failPage(TribeMemberPages.PageCursor cursor, String requestTid,
            String requestViewer, String message) {
        // cancelLoad returning false means this cursor already settled, so a late timeout or
        // failure does nothing.
        if (!current(requestTid, requestViewer) || !pages.cancelLoad(cursor)) return;
        main.removeCallbacks(pageTimeout);
        pagePending = false;
        loading.setVisibility(View.GONE);
        status.setText(message);
        more.setText("\u91cd\u8bd5\u52a0\u8f7d");
        more.setVisibility(View.VISIBLE);
        more.setEnabled(true);
        renderMembers();
    }

    private void renderMembers() {
        List<GroupMemberDb> members = pages.getItems();
        // The query is trimmed and lowercased with Locale.ROOT; contains() lowercases the values
        // the same way, so matching ignores case.
        String query = search.getText().toString().trim().toLowerCase(Locale.ROOT);
        List<TeamHeadBeanNew> rows = new ArrayList<>();
        for (GroupMemberDb member : members) {
            String nick = nicknames.get(member.getMid());
            // A member matches when the query occurs in the alias, the id or the friend nickname.
            if (!query.isEmpty() && !contains(member.getAlias(), query)
                    && !contains(member.getMid(), query) && !contains(nick, query)) {
                continue;
            }
            TeamHeadBeanNew row = new TeamHeadBeanNew();
            // Members without an alias get a copy, so the paged object is never changed. For
            // example, id "u7" with nickname "Ann" shows "Ann", and without a nickname shows "u7".
            if (!TextUtils.isEmpty(member.getAlias())) {
                row.setGroupMemberDb(member);
            } else {
                GroupMemberDb copy = new GroupMemberDb();
                copy.setMid(member.getMid());
                copy.setGid(member.getGid());
                copy.setAvatar(member.getAvatar());
                copy.setType(member.getType());
                copy.setAlias(TextUtils.isEmpty(nick) ? member.getMid() : nick);
                row.setGroupMemberDb(copy);
            }
            rows.add(row);
        }
        adapter.setNewData(rows);
        // Shows the loaded count, plus the total when known and the match count while searching.
        count.setText("\u5df2\u663e\u793a " + members.size() + " \u4f4d\u6210\u5458"
                + (total == null ? "" : " \u00b7 \u5171 " + total + " \u4f4d")
                + (query.isEmpty() ? "" : " \u00b7 \u5339\u914d " + rows.size() + " \u4f4d"));
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // With no query the empty text depends on whether a page is loading; with a query it
        // depends on whether more pages can still be loaded.
        empty.setText(query.isEmpty()
                ? pagePending ? "\u6b63\u5728\u52a0\u8f7d\u6210\u5458\u2026" : "\u5c1a\u65e0\u53ef\u663e\u793a\u7684\u6210\u5458"
                : pages.isEndReached() ? "\u5df2\u663e\u793a\u7684\u6210\u5458\u4e2d\u6ca1\u6709\u5339\u914d\u7ed3\u679c"
                : "\u5df2\u663e\u793a\u7684\u6210\u5458\u4e2d\u6ca1\u6709\u5339\u914d\u7ed3\u679c\uff0c\u53ef\u7ee7\u7eed\u663e\u793a\u66f4\u591a\u6210\u5458");
    }

    private void openMember(int position) {
        // The position is bounds-checked against the adapter's current rows, which can change
        // after any render.
        if (!current(tid, viewer) || position < 0 || position >= adapter.getData().size()) return;
        GroupMemberDb member = adapter.getData().get(position).getGroupMemberDb();
        // Tapping a blank id or the viewer's own row does nothing.
        if (member == null || TextUtils.isEmpty(member.getMid())
                || TextUtils.equals(viewer, member.getMid())) {
            return;
        }
        // isManager and the profile-protection flag come from the info response, so profiles wait
        // for it.
        if (!infoReady) {
            ToastUtils.show("\u8bf7\u7b49\u5f85\u90e8\u843d\u8d44\u6599\u52a0\u8f7d\u5b8c\u6210\uff0c\u6216\u91cd\u8bd5\u8d44\u6599\u8bf7\u6c42");
            return;
        }
        UserDataActivity.startActivityForResult(this, tid, member.getMid(), "\u7fa4\u804a",
                isManager, false, protectsMemberProfiles(), 1022);
    }

    private boolean current(String requestTid, String requestViewer) {
        // A finishing or destroyed activity rejects every callback without clearing anything.
        if (isFinishing() || isDestroyed()) return false;
        // Checks both that the request's ids match the fields and that the fields still match the
        // intent, the SDK user and the stored IM token.
        if (TextUtils.equals(requestTid, tid) && TextUtils.equals(requestViewer, viewer)
                && TextUtils.equals(tid, getIntent().getStringExtra("tid"))
                && TextUtils.equals(viewer, ChatManager.Instance().getUserId())
                && Objects.equals(viewerToken, UserPrefs.getImToken())) {
            return true;
        }
        // Group or login changed: drop everything loaded and close.
        pages.close();
        nicknames.clear();
        adapter.setNewData(new ArrayList<>());
        finish();
        return false;
    }

    private boolean protectsMemberProfiles() {
        // Reads "prtopen" from the group's remote extension JSON; a missing key, empty extension
        // or parse error passes null to the check.
        String flag = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                flag = new JSONObject(extra).optString("prtopen", null);
            } catch (JSONException ignored) {
            }
        }
        return NonZeroCheck.isNotZero(flag);
    }

    private String completedLabel() {
        // For example, total 250 with 250 loaded gives the "all members" label; 240 loaded, or an
        // unknown total, gives the other label.
        return total != null && pages.getItems().size() == total
                ? "\u5df2\u5c55\u793a\u5168\u90e8\u6210\u5458"
                : "\u5df2\u5c55\u793a\u5f53\u524d\u53ef\u67e5\u770b\u7684\u6210\u5458";
    }

    private static boolean contains(String value, String query) {
        // Null values never match; the query is expected to be lowercased already.
        return value != null && value.toLowerCase(Locale.ROOT).contains(query);
    }

    private static String sdkError(int code, String message) {
        // The code is ignored; an empty SDK message falls back to a generic member-load message,
        // even for info failures.
        return TextUtils.isEmpty(message) ? "\u6682\u65f6\u65e0\u6cd5\u52a0\u8f7d\u6210\u5458\uff0c\u8bf7\u91cd\u8bd5" : message;
    }
}
