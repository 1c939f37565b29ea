/*
 * Shows a bottom sheet where the user searches a group's members and picks one; the picked
 * member's JSON object goes to the caller's consumer. The list loads 30 members per page from the
 * repository's "members" group action, either from a button or when scrolling nears the end.
 * Typing restarts the search from page 1 after 300 ms without further edits. A version counter
 * drops results that arrive after a newer reset, keystroke or dismissal. Every callback and click
 * first checks that the sheet is still showing and that the same account and token are still
 * current.
 */
package com.jalrino.talk.ui.management;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MemberPicker {
    private final Activity activity;

    private final String groupId;

    /**
     * Receives the chosen member object; it runs only after the sheet has been dismissed.
     */
    private final Consumer<JSONObject> onSelected;

    private final ManagementRepository repository;

    /**
     * The actor id and token are captured once at construction, so isSessionValid can tell when
     * the account or token has changed while the sheet is open.
     */
    private final String selfUid;

    private final String sessionKey;

    private final BottomSheetDialog sheet;

    private final EditText searchInput;

    private final TextView statusText;

    private final RecyclerView recyclerView;

    private final Button loadMoreButton;

    /**
     * The only list behind the adapter; pages are appended here and cleared only by
     * resetAndReload.
     */
    private final List<JSONObject> members = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final MemberAdapter adapter = new MemberAdapter();

    /**
     * Number of the last page that loaded successfully (0 before any). It advances only on
     * success, so a retry asks for the same page again.
     */
    private int page;

    /**
     * Set while a request is in flight; stops scroll events and button taps from sending duplicate
     * requests.
     */
    private boolean loading;

    private boolean hasMore = true;

    /**
     * Generation counter. Each request records the value it started with, and its result is
     * applied only if the value has not changed since. Resets, keystrokes and dismissal all
     * increment it.
     */
    private int searchVersion;

    /**
     * Pending debounced reload; each keystroke replaces it, and dismissal cancels it.
     */
    private Runnable pendingSearch;

    // Set while a search is pending; blocks selecting rows from the previous results.
    private boolean searching;

    /**
     * Builds the sheet top to bottom: header, search field, status line, member list, load-more
     * button. It then wires the listeners. Nothing is loaded until show() runs.
     */
    private MemberPicker(Activity activity, String groupId, Consumer<JSONObject> onSelected) {
        this.activity = activity;
        this.groupId = groupId;
        this.onSelected = onSelected;
        repository = ManagementRepository.getOrCreate(activity);
        selfUid = repository.getCurrentActor();
        sessionKey = UserSession.getImToken();
        sheet = new BottomSheetDialog(activity);
        LinearLayout content = BottomSheetMenus.createSheetHeader(activity, sheet, "选择清理成员");
        searchInput = new EditText(activity);
        searchInput.setSingleLine(true);
        searchInput.setTextSize(14);
        searchInput.setHint("搜索昵称或 Mina 号");
        searchInput.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.im_text_primary));
        searchInput.setHintTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.im_text_secondary));
        searchInput.setBackground(BottomSheetMenus.createRoundedBackground(activity, R.color.im_moderation_inset, 12));
        searchInput.setPadding(ManagementViewHelper.dpToPx(activity, 14), 0, ManagementViewHelper.dpToPx(activity, 14), 0);
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ManagementViewHelper.dpToPx(activity, 48));
        searchParams.topMargin = ManagementViewHelper.dpToPx(activity, 12);
        content.addView(searchInput, searchParams);
        statusText = BottomSheetMenus.createTitleView(activity, "正在加载成员…");
        content.addView(statusText);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackground(BottomSheetMenus.createRoundedBackground(activity, R.color.im_surface, 16));
        recyclerView.setClipToOutline(true);
        // The list takes 49% of the visible window height and is never shorter than 120 dp. If the
        // visible frame is empty, the full display height is used. Example: a 2000 px frame gives
        // a 980 px list.
        android.graphics.Rect visibleFrame = new android.graphics.Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int availableHeight = visibleFrame.height() > 0
                ? visibleFrame.height() : activity.getResources().getDisplayMetrics().heightPixels;
        int listHeight = Math.max(ManagementViewHelper.dpToPx(activity, 120), (int) (availableHeight * 0.49f));
        content.addView(recyclerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
        loadMoreButton = ManagementHelper.createActionButton(activity, "加载更多");
        loadMoreButton.setTextSize(14);
        loadMoreButton.setOnClickListener(view -> loadNextPage());
        content.addView(loadMoreButton);
        sheet.setContentView(content);
        sheet.setOnShowListener(dialog -> BottomSheetMenus.expandBottomSheet(sheet));
        // Bumping the version makes any in-flight result be ignored, and removing the pending
        // runnable stops a debounced reload from firing after close.
        sheet.setOnDismissListener(dialog -> {
            searchVersion++;
            if (pendingSearch != null) {
                handler.removeCallbacks(pendingSearch);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger loading. Loading starts once the last visible
                // row is within five of the end: with 30 members, position 25 triggers it.
                // loadNextPage's own guards absorb repeated triggers.
                if (dy <= 0) {
                    return;
                }
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) MemberPicker.this.recyclerView.getLayoutManager();
                if (layoutManager.findLastVisibleItemPosition() >= members.size() - 5) {
                    loadNextPage();
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignore in-flight results for the previous query immediately.
                searchVersion++;
                // Clearing hasMore blocks scroll and button loads until the debounced reload runs.
                // Clearing loading is possible because the bumped version already makes the old
                // request's result be ignored.
                loading = false;
                hasMore = false;
                searching = true;
                statusText.setText("正在搜索成员…");
                // Only the last edit in a burst survives: each change cancels the previous
                // runnable, so the reload runs 300 ms after typing stops.
                if (pendingSearch != null) {
                    handler.removeCallbacks(pendingSearch);
                }
                pendingSearch = () -> {
                    resetAndReload();
                };
                handler.postDelayed(pendingSearch, 300);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The only way to create the picker; the instance lives only through the sheet and its
     * listeners.
     */
    public static void open(Activity activity, String groupId, Consumer<JSONObject> onSelected) {
        new MemberPicker(activity, groupId, onSelected).show();
    }

    /**
     * The sheet must be showing before the reload, because isSessionValid requires
     * sheet.isShowing(); in the other order resetAndReload would return without loading anything.
     */
    private void show() {
        sheet.show();
        resetAndReload();
    }

    /**
     * Starts a fresh first-page load and clears the searching flag, so rows become selectable
     * again. If the session is no longer valid, it returns and leaves every field unchanged.
     */
    private void resetAndReload() {
        if (!isSessionValid()) {
            return;
        }
        searchVersion++;
        page = 0;
        loading = false;
        searching = false;
        hasMore = true;
        members.clear();
        adapter.notifyDataSetChanged();
        loadNextPage();
    }

    /**
     * Requests page + 1 using the trimmed search text at the time of the call. The button stays
     * visible but disabled until the callback re-enables it.
     */
    private void loadNextPage() {
        if (!isSessionValid() || loading || !hasMore) {
            return;
        }
        loading = true;
        loadMoreButton.setEnabled(false);
        loadMoreButton.setVisibility(View.VISIBLE);
        statusText.setText(page == 0 ? "正在加载成员…" : "正在加载更多成员…");
        int requestVersion = searchVersion;
        int requestPage = page + 1;
        try {
            repository.runGroupAction("members",
                            ManagementRepository.singleJson("gid", groupId)
                                    .put("list", "members")
                                    .put("q", searchInput.getText().toString().trim())
                                    .put("page", requestPage)
                                    .put("pageSize", 30),
                    (result, error) -> {
                        // Results for an older version or an ended session are dropped before any
                        // field changes.
                        if (!isSessionValid() || requestVersion != searchVersion) {
                            return;
                        }
                        loading = false;
                        loadMoreButton.setEnabled(true);
                        // On failure, page keeps its value and the button turns into a retry, so
                        // pressing it asks for the same page again. The error text is shown when
                        // there is one; otherwise a generic message is shown.
                        if (error != null || result == null) {
                            statusText.setText(error == null ? "成员加载失败" : error);
                            loadMoreButton.setText("重试加载");
                            return;
                        }
                        JSONArray items = result.optJSONArray("items");
                        int previousSize = members.size();
                        // A missing items array or non-object entries add nothing, and
                        // previousSize lets the insert notification cover only the rows actually
                        // appended.
                        if (items != null) {
                            for (int i = 0; i < items.length(); i++) {
                                if (items.optJSONObject(i) != null) {
                                    members.add(items.optJSONObject(i));
                                }
                            }
                        }
                        page = requestPage;
                        long total = result.optLong("total");
                        // Loading continues while the page was non-empty and fewer than page × 30
                        // of total have been requested. Example: with total 65, page 2 gives 60 <
                        // 65, so more remain; page 3 gives 90, so loading stops. An empty page
                        // stops loading even if total claims more.
                        hasMore = items != null
                                && items.length() > 0
                                && page * 30L < total;
                        statusText.setText(total == 0
                                ? "没有匹配的成员" : "共 " + total + " 位成员 · 选择后设置清理范围");
                        loadMoreButton.setText("加载更多");
                        loadMoreButton.setVisibility(hasMore ? View.VISIBLE : View.GONE);
                        // When nothing was appended, the range count is zero.
                        adapter.notifyItemRangeInserted(previousSize, members.size() - previousSize);
                    });
        } catch (org.json.JSONException exception) {
            loading = false;
            statusText.setText("无法加载成员，请重试");
            loadMoreButton.setEnabled(true);
        }
    }

    /**
     * All three must hold: the sheet is showing, the dialogs helper still considers the captured
     * actor current, and the current token equals the one captured at construction.
     */
    private boolean isSessionValid() {
        return sheet.isShowing()
                && ManagementHelper.isStillCurrent(activity, selfUid)
                && Objects.equals(sessionKey, UserSession.getImToken());
    }

    /**
     * Binds rows straight from the members list; positions line up with the list because rows are
     * only appended or cleared as a whole.
     */
    private final class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_management_member, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            JSONObject item = members.get(position);
            String uid = item.optString("uid");
            // A row is disabled when its role is anything other than 0 (a missing role reads as
            // -1) or when it is the current actor's own entry.
            boolean disabled = item.optInt("role", -1) != 0 || selfUid.equals(uid);
            // Conditions are checked again at tap time, so a row left over from the previous
            // results cannot be picked while a search is pending. The sheet is dismissed before
            // the consumer runs.
            Runnable action = () -> {
                if (isSessionValid() && !searching && !disabled) {
                    sheet.dismiss();
                    onSelected.accept(item);
                }
            };
            ManagementViewHelper.bindMemberView(activity, holder.itemView, item,
                    System.currentTimeMillis(), action, true);
            // Tapping the row or its avatar runs the same guarded action.
            holder.itemView.setOnClickListener(view -> action.run());
            holder.itemView.findViewById(R.id.management_member_avatar)
                    .setOnClickListener(view -> action.run());
            holder.itemView.setAlpha(disabled ? 0.5f : 1);
            holder.itemView.setEnabled(!disabled);
            // Set after bindMemberView, so this explanation replaces whatever detail text the bind
            // wrote for disabled rows.
            if (disabled) {
                ((TextView) holder.itemView.findViewById(R.id.management_member_detail))
                        .setText(selfUid.equals(uid) ? "当前账号 · 无法通过管理接口清理自己" : "受保护身份 · 不可清理");
            }
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    }
}
