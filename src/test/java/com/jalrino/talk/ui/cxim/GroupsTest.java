package com.jalrino.talk.ui.cxim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.utils.InnerAES;
import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.AppSession;
import com.jalrino.talk.testing.ListRows;
import com.jalrino.talk.testing.OtherUser;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.Views;
import com.jalrino.talk.ui.agent.GroupRobotsActivity;
import com.jalrino.talk.ui.chat.GroupQrJoinActivity;
import com.jalrino.talk.ui.cxim.activity.TeamInfoNewActivity;
import com.jalrino.talk.ui.cxim.activity.TeamManagerNewActivity;
import com.jalrino.talk.ui.cxim.activity.TeamNewMsgNoticeActivity;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.team.activity.AddFriendActivity;
import com.jalrino.talk.ui.team.activity.TeamNameActivity;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;
import com.selbelia.mpImSdk.DataBase.DBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Groups made, run and joined between the app user and others on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static boolean inGroups(OtherUser user, String name) throws Exception {
        return user.call("mygrouplist").toString().contains("\"name\":\"" + name + "\"");
    }

    /** "+" → start group chat → pick two friends → both have the group, named after them. */
    @Test
    public void contactPickerReturnsTheChosenFriendsAndTheGroupIsCreated() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser mine = OtherUser.appUser(standIn);
        OtherUser gina = OtherUser.create(standIn, "Gina");
        OtherUser hank = OtherUser.create(standIn, "Hank");
        gina.befriend(mine);
        hank.befriend(mine);
        Views.tap(me.main.findViewById(R.id.layoutGroup));
        Intent pick = shadowOf(me.main).getNextStartedActivity();
        ContactSelectNewActivity picker = Robolectric.buildActivity(ContactSelectNewActivity.class, pick).setup().get();
        Views.tap(Views.row(Views.await(picker, "Gina")));
        Views.tap(Views.row(Views.await(picker, "Hank")));
        Toolbar bar = Views.all(picker.getWindow().getDecorView(), Toolbar.class).get(0);
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        List<String> chosen = result.getStringArrayListExtra(ContactSelectNewActivity.RESULT_DATA);
        assertEquals(2, chosen.size());
        assertTrue(chosen.contains(gina.accid) && chosen.contains(hank.accid));

        shadowOf(me.main).receiveResult(pick, Activity.RESULT_OK, result);
        Views.until(() -> inGroups(gina, "Gina、Hank") && inGroups(hank, "Gina、Hank"));
    }

    /** A group event's row in the conversation list reads in the chat's words, not as its JSON (a creation, a rename). */
    @Test
    public void aGroupEventIsListedInWords() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser rita = OtherUser.create(standIn, "Rita");
        String gid = rita.group("Rita's group", OtherUser.appUser(standIn));
        androidx.recyclerview.widget.RecyclerView list = me.main.findViewById(R.id.recyclerView_conversation);
        ListRows.awaitWithClock(list, l -> ListRows.shows(l, "Rita's group"));
        android.view.View row = ListRows.row(list, "Rita's group");
        assertEquals("\"Rita\" 创建了群聊，并邀请了 你", ((android.widget.TextView) row.findViewById(R.id.convlist_content)).getText().toString());
        // and her rename
        rita.call("ModifyGroupName", "gid", gid, "name", "Rita's room");
        ListRows.awaitWithClock(list, l -> ListRows.shows(l, "Rita 将群名称修改为 Rita's room"));
    }

    /** Group info shows the group; a member quits it, and the owner sees them gone. */
    @Test
    public void groupInfoQuitLeavesTheGroup() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser ivan = OtherUser.create(standIn, "Ivan");
        String gid = ivan.group("Ivan's group", OtherUser.appUser(standIn));
        Intent open = new Intent(me.main, TeamInfoNewActivity.class).putExtra("teamId", gid);
        TeamInfoNewActivity info = Robolectric.buildActivity(TeamInfoNewActivity.class, open).setup().get();
        Views.await(info, "Ivan's group");
        AppLogin.waitUntil(() -> {
            Views.tap(info.findViewById(R.id.layoutExit));
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        confirm();
        Views.until(() -> !inGroups(OtherUser.appUser(standIn), "Ivan's group"));
        // the screen closes when the SDK's answer reaches it
        AppLogin.waitUntil(info::isFinishing);
    }

    /** Group info → name → save: the other member sees the new name; hers shows in my list row and chat title. */
    @Test
    public void renamingTheGroupReachesTheOtherMember() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser judy = OtherUser.create(standIn, "Judy");
        String gid = OtherUser.appUser(standIn).group("Old name", judy);
        Intent open = new Intent(me.main, TeamInfoNewActivity.class).putExtra("teamId", gid);
        TeamInfoNewActivity info = Robolectric.buildActivity(TeamInfoNewActivity.class, open).setup().get();
        Views.await(info, "Old name");
        Views.tap(info.findViewById(R.id.layoutName));
        TeamNameActivity name = Views.next(info, TeamNameActivity.class);
        ((EditText) name.findViewById(R.id.editText)).setText("New name");
        Views.tap(name.findViewById(R.id.btnSave));
        Views.until(() -> inGroups(judy, "New name"));
        // my rename reaches my list; then Judy's shows in my list row and in the chat it opens
        androidx.recyclerview.widget.RecyclerView list = me.main.findViewById(R.id.recyclerView_conversation);
        ListRows.awaitWithClock(list, l -> ListRows.find(l, "New name") != null);
        judy.call("ModifyGroupName", "gid", gid, "name", "Judy's name");
        ListRows.awaitWithClock(list, l -> ListRows.find(l, "Judy's name") != null);
        android.widget.TextView title = ListRows.find(list, "Judy's name");
        assertEquals(R.id.convlist_title, title.getId());
        Views.tap(Views.row(title));
        ConversationActivity chat = Views.next(me.main, ConversationActivity.class);
        assertEquals("Judy's name", ((Toolbar) chat.findViewById(R.id.chat_conversation_toolbar)).getTitle().toString());
    }

    /** My nickname in a group (key 2, opened with the member account) → save: the group's members see it. */
    @Test
    public void savingMyGroupNicknameReachesTheServer() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser judy = OtherUser.create(standIn, "Judy");
        String gid = OtherUser.appUser(standIn).group("Nick group", judy);
        TeamNameActivity.startAction(me.main, gid, me.accid, false, 2, "", 1);
        TeamNameActivity name = Views.next(me.main, TeamNameActivity.class);
        ((EditText) name.findViewById(R.id.editText)).setText("Captain");
        Views.tap(name.findViewById(R.id.btnSave));
        Views.until(() -> judy.call("getGroupMemberList", "gid", gid).toString().contains("\"alias\":\"Captain\""));
    }

    /** A tap on the item (or its nearest tappable parent) that shows exactly this text in the latest dialog. */
    static void choose(String text) throws Exception {
        AppLogin.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ListRows.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        android.view.View item = ListRows.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!item.hasOnClickListeners()) {
            item = (android.view.View) item.getParent();
        }
        Views.tap(item);
    }

    /** Group info → management → mute all: the other member's group is muted; a member is muted from the member list. */
    @Test
    public void managementMutesTheWholeGroup() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser olga = OtherUser.create(standIn, "Olga");
        String gid = OtherUser.appUser(standIn).group("Quiet room", olga);
        Intent open = new Intent(me.main, TeamInfoNewActivity.class).putExtra("teamId", gid);
        TeamInfoNewActivity info = Robolectric.buildActivity(TeamInfoNewActivity.class, open).setup().get();
        Views.await(info, "Quiet room");
        Views.tap(info.findViewById(R.id.layoutManage));
        TeamManagerNewActivity manage = Views.next(info, TeamManagerNewActivity.class);
        AppLogin.settle();
        Views.tap(manage.findViewById(R.id.switch_all_banned));
        Views.until(() -> olga.call("getGroupInfo", "gid", gid).getAsJsonObject().get("mute").getAsInt() == 1);

        // The member list (long press a member) → 禁言 → 10 分钟 → 确认: the result is confirmed and shown on her row.
        androidx.recyclerview.widget.RecyclerView members = Views.all(manage.findViewById(R.id.management_home_container),
                androidx.recyclerview.widget.RecyclerView.class).get(0);
        ListRows.row(members, "Olga").performLongClick();
        choose("禁言");
        choose("10 分钟");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLogin.waitUntil(() -> ListRows.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已设置禁言") != null);
        ListRows.row(members, "个人禁言至");
    }

    /** Lifting an all-member mute from management unmutes the group in the app's own store too. */
    @Test
    public void liftingTheMuteUnmutesTheGroupHere() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser mine = OtherUser.appUser(standIn);
        String gid = mine.group("Loud again", OtherUser.create(standIn, "Uma"));
        mine.call("GroupMute", "gid", gid);
        TeamManagerNewActivity manage = Robolectric.buildActivity(TeamManagerNewActivity.class,
                new Intent(me.main, TeamManagerNewActivity.class).putExtra("target", gid).putExtra("settingsOnly", true)).setup().get();
        androidx.appcompat.widget.SwitchCompat muteAll = manage.findViewById(R.id.switch_all_banned);
        AppLogin.waitUntil(() -> muteAll.isChecked() && DBHelper.getInstance(me.main).getImDAO().getGroupInfo(gid) != null);
        Views.tap(muteAll);
        Views.until(() -> mine.call("getGroupInfo", "gid", gid).getAsJsonObject().get("mute").getAsInt() == 0);
        AppLogin.waitUntil(() -> DBHelper.getInstance(me.main).getImDAO().getGroupInfo(gid).getMute() == 0);
    }

    /** The app user scans a group's code: "+" → add friends → scan; returns the landing once its dialog shows. */
    static GroupQrJoinActivity scan(AppSession me, String gid) throws Exception {
        Views.tap(me.main.findViewById(R.id.layoutSingle));
        AddFriendActivity add = Views.next(me.main, AddFriendActivity.class);
        Views.tap(add.findViewById(R.id.layoutSao));
        Intent scanner = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // A group code as the app's QR reader takes it (its key; the group card's own code uses another placeholder key).
        String code = "https://app.example/new/launchApp.html?mobid=&p="
                + InnerAES.encrypt("{\"id\":\"" + gid + "\",\"tag\":\"3\"}", "YOUR_AES_KEY_16B", "UTF-8");
        shadowOf(add).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra(CaptureActivity.INTENT_EXTRA_KEY_QR_SCAN, code));
        GroupQrJoinActivity landing = Views.next(add, GroupQrJoinActivity.class);
        AppLogin.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return landing;
    }

    /** "+" → add friends → scan a group's code → confirm joins the group; its owner sees the new member. */
    @Test
    public void joiningByQrCodeMakesAMember() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser paul = OtherUser.create(standIn, "Paul");
        String gid = paul.group("Paul's QR group");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GroupQrJoinActivity landing = scan(me, gid);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Views.until(() -> paul.call("getGroupMemberList", "gid", gid).toString().contains(me.accid));
        AppLogin.waitUntil(landing::isFinishing);
        // where joins are approved, the scan applies; Paul's later approval is worded as a join by scan
        String checked = paul.group("Paul's checked group");
        paul.call("openGroupApprove", "gid", checked);
        GroupQrJoinActivity applying = scan(me, checked);
        Views.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0).setText("Scanned it");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLogin.waitUntil(applying::isFinishing);
        for (com.google.gson.JsonElement a : paul.call("groupApplyList").getAsJsonObject().getAsJsonArray("list")) {
            if (a.getAsJsonObject().get("gid").getAsString().equals(checked)) {
                paul.call("passApproval", "id", a.getAsJsonObject().get("id").getAsString());
            }
        }
        androidx.recyclerview.widget.RecyclerView list = me.main.findViewById(R.id.recyclerView_conversation);
        ListRows.awaitWithClock(list, l -> ListRows.shows(l, "Paul批准了你扫码加入群聊"));
    }

    /** Contacts → group notices → agree: the applicant becomes a member. */
    @Test
    public void approvingAJoinRequestAddsTheApplicant() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser mine = OtherUser.appUser(standIn);
        OtherUser rita = OtherUser.create(standIn, "Rita");
        String gid = mine.group("Approved only");
        mine.call("openGroupApprove", "gid", gid);
        rita.call("applyAddMember", "gid", gid, "explain", "Rita wants in");
        TeamNewMsgNoticeActivity notices = Robolectric.buildActivity(TeamNewMsgNoticeActivity.class,
                new Intent(me.main, TeamNewMsgNoticeActivity.class)).setup().get();
        Views.tap(Views.row(Views.await(notices, "Rita")).findViewById(R.id.agree));
        Views.until(() -> inGroups(rita, "Approved only"));
        Views.await(notices, "已同意");
        // the list words the join: who came in and who let them
        androidx.recyclerview.widget.RecyclerView list = me.main.findViewById(R.id.recyclerView_conversation);
        ListRows.awaitWithClock(list, l -> ListRows.shows(l, "你批准了Rita加入群聊"));
    }

    /** Group info → AI assistants → invite my assistant: the other member sees it in the group. */
    @Test
    public void groupOwnerInvitesTheirAssistant() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser mine = OtherUser.appUser(standIn);
        OtherUser vera = OtherUser.create(standIn, "Vera");
        String gid = mine.group("Bots welcome", vera);
        mine.bot("POST", "agents", "{\"name\":\"Helper Bee\"}");
        Intent open = new Intent(me.main, TeamInfoNewActivity.class).putExtra("teamId", gid);
        TeamInfoNewActivity info = Robolectric.buildActivity(TeamInfoNewActivity.class, open).setup().get();
        Views.await(info, "Bots welcome");
        Views.tap(info.findViewById(R.id.layoutGroupRobots));
        GroupRobotsActivity robots = Views.next(info, GroupRobotsActivity.class);
        Views.tap(Views.await(robots, "邀请我的助理入群"));
        AppLogin.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Views.until(() -> vera.bot("GET", "groups/" + gid + "/agents", null).contains("Helper Bee"));
        Views.await(robots, "Helper Bee");
        // in the group, but no agent is connected to the assistant yet
        Views.await(robots, "助理未连接群通道");
    }
}
