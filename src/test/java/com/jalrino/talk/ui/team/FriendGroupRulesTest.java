/*
 * Checks cases that the friend, group and tribe screens refuse or keep pending, against a StandIn
 * server started once for the class. A test signs in through AppSession, sets up the other party
 * with OtherUser calls on the server, and drives one screen under Robolectric. It then asserts
 * what the screen shows, such as a toast, a disabled button, no started screen or an open screen.
 * Where a request could have reached the server, it also asserts that the server's lists did not
 * change.
 */
package com.jalrino.talk.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.AppSession;
import com.jalrino.talk.testing.OtherUser;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.Views;
import com.jalrino.talk.ui.chat.GroupQrJoinActivity;
import com.jalrino.talk.ui.cxim.TribeHomeActivity;
import com.jalrino.talk.ui.team.activity.SearchFriendActivity;
import com.jalrino.talk.ui.team.activity.VerifyApplyActivity;
import com.jalrino.talk.utils.GroupQrJoinHelper;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the friend, group and tribe jobs rest on: what the app refuses, and what it keeps pending. */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupRulesTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    @Test
    public void searchForAnUnknownPhoneOpensNoProfile() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class,
                new Intent(me.main, SearchFriendActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.editText)).setText("13000000000");
        Views.tap(search.findViewById(R.id.btnSearch));
        // Views.await waits for 未找到 (not found). No profile screen may have been started.
        Views.await(search, "未找到");
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void addingOneselfIsRefusedBeforeAnyRequest() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        // The account extra is the user's own accid, so the request would be to themselves.
        VerifyApplyActivity verify = Robolectric.buildActivity(VerifyApplyActivity.class,
                new Intent(me.main, VerifyApplyActivity.class).putExtra("account", me.accid)).setup().get();
        // The right menu item sends. The toast must say a user cannot add themselves, and the
        // screen stays open.
        shadowOf(verify).clickMenuItem(R.id.btn_right);
        assertEquals("不能加自己为好友", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        // The app user's request list is still empty, so no request reached the server.
        assertTrue(OtherUser.appUser(standIn).uids("getRequestList").isEmpty());
    }

    @Test
    public void groupPickerWantsAtLeastTwoContacts() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser wes = OtherUser.create(standIn, "Wes");
        wes.befriend(OtherUser.appUser(standIn));
        // The group entry on the main screen starts the contact picker, which is built from that
        // queued intent.
        Views.tap(me.main.findViewById(R.id.layoutGroup));
        ContactSelectNewActivity picker = Robolectric.buildActivity(ContactSelectNewActivity.class,
                shadowOf(me.main).getNextStartedActivity()).setup().get();
        // Only one contact, Wes, is ticked.
        Views.tap(Views.row(Views.await(picker, "Wes")));
        Toolbar bar = Views.all(picker.getWindow().getDecorView(), Toolbar.class).get(0);
        // The first toolbar menu item confirms. With one contact the toast asks for at least two,
        // and the picker stays open.
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
        assertEquals("请至少选择2个联系人", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void aClosedGroupQrCodeAddsNobody() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser xena = OtherUser.create(standIn, "Xena");
        String gid = xena.group("Closed QR");
        // The owner closes joining by scan on the server before the user opens the QR landing
        // screen.
        xena.call("closeGroupScan", "gid", gid);
        GroupQrJoinHelper.openGroupQr(me.main, gid);
        GroupQrJoinActivity landing = Robolectric.buildActivity(GroupQrJoinActivity.class,
                shadowOf(me.main).getNextStartedActivity()).setup().get();
        // The landing screen shows a confirm dialog. Its positive button tries to join, and the
        // server's refusal comes back as the toast text.
        AppLogin.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLogin.waitUntil(() -> "joining by QR code is closed".equals(ShadowToast.getTextOfLatestToast()));
        // The member list, read by the owner, still lacks the user's accid, and the landing screen
        // stays open.
        assertFalse(xena.call("getGroupMemberList", "gid", gid).toString().contains(me.accid));
        assertFalse(landing.isFinishing());
    }

    @Test
    public void aPendingTribeApplicationCannotBeSentTwice() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser yuri = OtherUser.create(standIn, "Yuri");
        // Another user creates the tribe and turns on join approval. The app user's application is
        // filed on the server before the tribe home opens.
        String tid = yuri.app("tribe/create", "name", "Strict tribe", "cid", "1").get("tid").getAsString();
        yuri.app("tribe/update", "tid", tid, "join_approval", "1");
        OtherUser.appUser(standIn).app("tribe/applyJoin", "tid", tid, "notes", "me please");
        TribeHomeActivity.startAction(me.main, tid);
        TribeHomeActivity home = Robolectric.buildActivity(TribeHomeActivity.class,
                shadowOf(me.main).getNextStartedActivity()).setup().get();
        // The join button reads 审核中 (under review). Tapping it does nothing: it is disabled and
        // starts no screen.
        Views.tap(Views.await(home, "审核中"));
        assertFalse(Views.await(home, "审核中").isEnabled());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
