/*
 * Lets the group owner pick the member who will take over the group. initPresenter reads the group
 * id from the intent. initView asks the chat SDK for the member list and fills two parallel lists:
 * members holds the beans and the adapter holds the names shown. A tap looks the bean up by
 * position and opens a confirm dialog. The dialog's positive button starts a real-name check for
 * that member, and OwnerTransferCallback gets the result.
 */
package com.jalrino.talk.ui.redpacket.activity;

import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.activity.TeamManagerNewActivity;
import com.jalrino.talk.ui.cxim.bean.TeamMemberBeanNew;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.utils.ErrorMessageResolver;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 群主转让 (from group management, KEY_ACTION 1048577): lists the other members of the group
 * (KEY_TEAM_ID). After the owner confirms a member, the member's real-name status is checked and
 * OwnerTransferCallback hands the group over when the check passes.
 */
public class TeamMemberManagerActivity extends BaseActivity {

    /** Read by OwnerTransferCallback. */
    String teamId;
    /**
     * Must stay in the same order as the adapter rows, because the click handler maps the tapped
     * position straight into this list.
     */
    private final List<TeamMemberBeanNew> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.contacts_activity_member_pick;
    }

    @Override
    public void initPresenter() {
        // initView's member request uses this value as the group to list.
        teamId = getIntent().getStringExtra(TeamManagerNewActivity.KEY_TEAM_ID);
    }

    @Override
    public void initView() {
        setToolBar((MyToolbar) findViewById(R.id.myToolbar), new ToolBarOptions());
        ((TextView) findViewById(R.id.contacts_member_pick_hint)).setText("选择新群主");
        ListView list = findViewById(R.id.contacts_member_pick_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // position is the row index of the adapter, which matches this list because both are
        // filled in one loop.
        list.setOnItemClickListener((parent, view, position, id) -> confirm(members.get(position)));
        // The current user's id, used below to drop the owner from the list of candidates.
        final String self = ChatManager.Instance().getUserId();
        ChatManager.Instance().getGroupMemberList(true, teamId, 1, 500, new GetGroupMemberListCallBack() {
            @Override
            public void onSuccess(List<GroupMemberDb> groupMemberDbs) {
                runOnUiThread(() -> {
                    // The reply can arrive after the page is closed; this check skips touching
                    // views and lists of a finishing or destroyed activity.
                    if (isFinishing() || isDestroyed()) return;
                    // Cleared before refilling, so a second reply replaces the list instead of
                    // adding rows twice.
                    members.clear();
                    List<String> rows = new ArrayList<>();
                    if (groupMemberDbs != null) {
                        for (GroupMemberDb member : groupMemberDbs) {
                            // Drops null entries, members whose status is 2 or higher, and the
                            // current user.
                            if (member == null || member.getStatus() >= 2 || TextUtils.equals(member.getMid(), self)) continue;
                            ContactEntity contact = new ContactEntity();
                            contact.setFriend_uid(member.getMid());
                            // Falls back to the member id when there is no alias, so every row has
                            // a label to show.
                            String name = TextUtils.isEmpty(member.getAlias()) ? member.getMid() : member.getAlias();
                            contact.setAlias(name);
                            contact.setDisplay_name(name);
                            contact.setAvatar(member.getAvatar());
                            contact.setGroupRole(member.getType());
                            TeamMemberBeanNew bean = new TeamMemberBeanNew();
                            bean.setContactEntity(contact);
                            members.add(bean);
                            rows.add(name);
                        }
                    }
                    // Refilled only after members is complete, keeping rows and beans aligned at
                    // every position.
                    adapter.clear();
                    adapter.addAll(rows);
                });
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) return;
                    // Shows the server's message when there is one; otherwise the text is looked
                    // up from errCode.
                    ToastUtils.show(TextUtils.isEmpty(errMsg)
                            ? ErrorMessageResolver.getInstance(TeamMemberManagerActivity.this).getMessage(errCode) : errMsg);
                });
            }
        });
    }

    private void confirm(TeamMemberBeanNew member) {
        new AlertDialog.Builder(this)
                .setMessage("确定将群主转让给 \"" + member.getContactEntity().getDisplay_name() + "\"？")
                .setNegativeButton("取消", null)
                .setPositiveButton("转让", (d, w) -> TribeApi.checkRealAuth(member.getContactEntity().getFriend_uid(),
                        new OwnerTransferCallback(this, member)))
                .show();
    }
}
