/*
 * Lets the user make a member an admin or take the admin role away, through the IM SDK's
 * ChatManager. initPresenter reads the group id and tribe flag from the Intent that open builds.
 * initView sets up a plain ListView and calls loadMembers, which fetches members, filters and
 * sorts them into members, and fills the adapter with matching labels. A tap is confirmed in a
 * dialog, calls SetManager or CancelManager, and reloads the list on success. SDK callbacks move
 * to the UI thread before touching fields or views, and a generation counter and a busy flag guard
 * against stale loads and overlapping changes.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.h2.group.RoleLabels;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设置管理员 (from group management): lists the group's members; the owner taps a member to make
 * them an admin, or an admin to take the role back. Member type 2 is the owner, 1 an admin and 0 a
 * member; members who have left (status 2 or more) are not listed.
 */
public class SetTeamManagerActivity extends BaseActivity {

    private String teamId;
    /**
     * Passed to RoleLabels.labelFor to choose the role wording.
     */
    private boolean isTribe;
    /**
     * Kept in the same order as the adapter's rows, so a row position indexes this list directly.
     */
    private final List<GroupMemberDb> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * True while a set or cancel request is pending; taps are ignored until its callback clears
     * the flag.
     */
    private boolean busy;
    /**
     * Counts loadMembers calls; a reply is applied only if no newer load has started, so a slow
     * older reply cannot overwrite a fresher list.
     */
    private int loadGeneration;

    public static void open(Activity activity, String teamId, boolean isTribe) {
        Intent intent = new Intent(activity, SetTeamManagerActivity.class);
        intent.putExtra("teamId", teamId);
        intent.putExtra("isTribe", isTribe);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.contacts_activity_member_pick;
    }

    @Override
    public void initPresenter() {
        teamId = getIntent().getStringExtra("teamId");
        isTribe = getIntent().getBooleanExtra("isTribe", false);
    }

    @Override
    public void initView() {
        setToolBar((MyToolbar) findViewById(R.id.myToolbar), new ToolBarOptions());
        ((TextView) findViewById(R.id.contacts_member_pick_hint)).setText("点按成员设置或取消管理员");
        ListView list = findViewById(R.id.contacts_member_pick_list);
        // Starts empty; loadMembers fills it with one label for each entry of members.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // Before the first load completes the adapter has no rows, so no click can reach an empty
        // members list.
        list.setOnItemClickListener((parent, view, position, id) -> onMemberClick(members.get(position)));
        loadMembers();
    }

    private void loadMembers() {
        final int generation = ++loadGeneration;
        // Requests page 1 with 500 per page, so a larger group shows only the first 500 members
        // returned.
        ChatManager.Instance().getGroupMemberList(true, teamId, 1, 500, new GetGroupMemberListCallBack() {
            @Override
            public void onSuccess(List<GroupMemberDb> groupMemberDbs) {
                runOnUiThread(() -> {
                    // Skipped when the activity is going away or a newer load has started, for
                    // example a reply for generation 1 arriving after a successful change raised
                    // the counter to 2.
                    if (isFinishing() || isDestroyed() || generation != loadGeneration) return;
                    members.clear();
                    if (groupMemberDbs != null) {
                        for (GroupMemberDb member : groupMemberDbs) {
                            // Null entries and members with status 2 or above are dropped before
                            // sorting.
                            if (member != null && member.getStatus() < 2) members.add(member);
                        }
                    }
                    // Owner first, then admins, then members.
                    Collections.sort(members, (a, b) -> b.getType() - a.getType());
                    List<String> rows = new ArrayList<>();
                    for (GroupMemberDb member : members) {
                        String role = RoleLabels.labelFor(member.getType(), isTribe);
                        // A row shows the alias or id, followed by the role in full-width
                        // parentheses, or just the name when labelFor returns an empty string.
                        rows.add(nameOf(member) + (TextUtils.isEmpty(role) ? "" : "（" + role + "）"));
                    }
                    // Clearing, then adding the rows keeps the adapter in step with members.
                    adapter.clear();
                    adapter.addAll(rows);
                });
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Failures are shown whatever the generation; the list keeps its previous rows.
                runOnUiThread(() -> showError(errCode, errMsg));
            }
        });
    }

    private static String nameOf(GroupMemberDb member) {
        // Falls back to the member id when the alias is null or empty.
        return TextUtils.isEmpty(member.getAlias()) ? member.getMid() : member.getAlias();
    }

    private void onMemberClick(GroupMemberDb member) {
        // The owner (type 2) cannot be changed, and any tap is ignored while a request is pending.
        if (busy || member.getType() == 2) return;
        // Type 1 means the tap removes the admin role; any other non-owner type promotes the
        // member.
        boolean admin = member.getType() == 1;
        new AlertDialog.Builder(this)
                .setMessage(admin ? "取消 " + nameOf(member) + " 的管理员身份？" : "将 " + nameOf(member) + " 设为管理员？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, w) -> {
                    // Set only after the user confirms, so dismissing the dialog leaves taps
                    // enabled.
                    busy = true;
                    GeneralCallback callback = new GeneralCallback() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(() -> {
                                // Cleared before the closing check, so the flag never stays set
                                // even when the screen is going away.
                                busy = false;
                                if (isFinishing() || isDestroyed()) return;
                                ToastUtils.show(admin ? "已取消管理员" : "已设为管理员");
                                // Reloads instead of editing members in place, so the roles shown
                                // come from the server.
                                loadMembers();
                            });
                        }

                        @Override
                        public void onFail(int code, String errorMsg) {
                            runOnUiThread(() -> {
                                busy = false;
                                showError(code, errorMsg);
                            });
                        }
                    };
                    // Removing takes a member id, while setting takes a list of member objects,
                    // here holding just this member.
                    if (admin) {
                        ChatManager.Instance().CancelManager(teamId, member.getMid(), callback);
                    } else {
                        ChatManager.Instance().SetManager(teamId, Collections.singletonList(member), callback);
                    }
                })
                .show();
    }

    private void showError(int code, String message) {
        if (isFinishing() || isDestroyed()) return;
        // The server's message is used when present; an empty one falls back to the text
        // ErrorMessageResolver gives for the code.
        ToastUtils.show(TextUtils.isEmpty(message) ? ErrorMessageResolver.getInstance(this).getMessage(code) : message);
    }
}
