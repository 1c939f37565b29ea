/*
 * Drives the add-friend, profile, friend request, contacts, blacklist and picker screens under
 * Robolectric. The parties are the signed-in app user and other users created on a StandIn server
 * started once for the class. Tests seed friendships, requests, stars and blocks with OtherUser
 * calls on the server, then walk the UI. Views.next returns the screen the previous one started,
 * and Views.await waits for text to show. Server state is checked through
 * OtherUser.appUser(standIn), which reads the app user's own lists. AddressBook answers the
 * contacts authority for the phone contacts screens from one static row list.
 */
package com.jalrino.talk.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrino.tablayout.CommonTabLayout;
import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.AppSession;
import com.jalrino.talk.testing.ListRows;
import com.jalrino.talk.testing.OtherUser;
import com.jalrino.talk.testing.ScreenText;
import com.jalrino.talk.testing.Screens;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.Views;
import com.jalrino.talk.ui.cxim.contact.activity.ImContactActivity;
import com.jalrino.talk.ui.personal.activity.BlackListNewActivity;
import com.jalrino.talk.ui.team.activity.AddFriendActivity;
import com.jalrino.talk.ui.team.activity.MobileContactActivity;
import com.jalrino.talk.ui.team.activity.SearchFriendActivity;
import com.jalrino.talk.ui.team.activity.TeamSameActivity;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.ui.team.activity.VerifyApplyActivity;
import com.netease.nim.uikit.activity.FriendRequestMessageActivity;
import com.netease.nim.uikit.contact.ContactParentFragment;
import com.netease.nim.uikit.contact.activity.AddressSelectNewActivity;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;
import com.selbelia.mpImSdk.Remote.ChatManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Add friends, profiles, friend requests, blacklist, friend pickers, between two users. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    /** "+" menu → add friends → search by phone → the other user's profile opens; a friend's lists the groups we share and its 更多 key stars the friend. */
    @Test
    public void searchByPhoneOpensTheOtherUsersProfile() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser bob = OtherUser.create(standIn, "Bob");
        // Bob and the app user become friends on the server, and his group includes the app user,
        // so the profile reports one shared group (1个).
        bob.befriend(OtherUser.appUser(standIn));
        bob.group("Chess night", OtherUser.appUser(standIn));
        // layoutSingle on the main screen opens the add-friend screen, which leads to search.
        Views.tap(me.main.findViewById(R.id.layoutSingle));
        AddFriendActivity add = Views.next(me.main, AddFriendActivity.class);
        Views.tap(add.findViewById(R.id.layoutSearch));
        SearchFriendActivity search = Views.next(add, SearchFriendActivity.class);
        ((EditText) search.findViewById(R.id.editText)).setText(bob.phone);
        Views.tap(search.findViewById(R.id.btnSearch));
        UserDataActivity profile = Views.next(search, UserDataActivity.class);
        assertEquals(bob.accid, profile.getIntent().getStringExtra("account"));
        Views.await(profile, "Bob");
        Views.await(profile, "1个");
        // The more key is tapped again on every poll until the application records a popup window.
        AppLogin.waitUntil(() -> {
            Views.tap(profile.findViewById(R.id.profile_more));
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        // The popup's ListView holds the more actions. Clicking the 设为星标朋友 (set as star friend)
        // row at its own position stars Bob.
        ListView more = ScreenText.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        View star = ListRows.row(more, "设为星标朋友");
        more.performItemClick(star, more.getPositionForView(star), 0);
        // The star is stored in the friend's extra on the server and shows as star_target in the
        // app user's friend list.
        Views.until(() -> OtherUser.appUser(standIn).call("getFriendList").toString().contains("star_target"));
        // The shared-groups row opens a screen that must list Chess night.
        Views.tap(profile.findViewById(R.id.layout_team_same));
        Views.await(Views.next(profile, TeamSameActivity.class), "Chess night");
    }

    /** The phone's address book, as the contacts provider gives its numbers (name, number, ...: the first columns asked for). */
    public static class AddressBook extends android.content.ContentProvider {
        /**
         * Tests append rows here before registering the provider, and nothing in this class
         * removes them.
         */
        static final java.util.List<Object[]> rows = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created; it needs no other setup.
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            // Each query gets a new cursor with exactly the requested columns, and selection,
            // arguments and sort order are ignored. Every stored row is cut or padded with nulls
            // to that width. For example, a three-column projection turns {name, number, 0, 2}
            // into {name, number, 0}, and five columns add one null.
            android.database.MatrixCursor c = new android.database.MatrixCursor(p);
            rows.forEach(r -> c.addRow(java.util.Arrays.copyOf(r, p.length)));
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // The other calls change nothing: no type, no inserted Uri, and zero rows deleted or
            // updated.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Phone contacts: a contact whose number has an account is offered to add as a friend (已申请 once asked), the others to invite. */
    @Test
    public void phoneContactsWithAnAccountAreOfferedToAdd() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser gina = OtherUser.create(standIn, "Gina");
        OtherUser ivy = OtherUser.create(standIn, "Ivy");
        // The app user has already asked Ivy, so her row must read 已申请 (applied).
        OtherUser.appUser(standIn).call("sendFriendRequest", "friend_uid", ivy.accid, "remark", "hi");
        AddressBook.rows.add(new Object[]{"Gina G", gina.phone, 0, 1});
        // Hal's number belongs to no account, so he can only be invited.
        AddressBook.rows.add(new Object[]{"Hal", "139 9999 0001", 0, 2});
        AddressBook.rows.add(new Object[]{"Ivy I", ivy.phone, 0, 3});
        // Registers the provider under the contacts authority so the screen's queries reach it.
        // The granted READ_CONTACTS lets the permission check pass.
        Robolectric.setupContentProvider(AddressBook.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Views.tap(me.main.findViewById(R.id.layoutSingle));
        AddFriendActivity add = Views.next(me.main, AddFriendActivity.class);
        Views.tap(add.findViewById(R.id.lin_phone_contacts_match));
        MobileContactActivity contacts = Views.next(add, MobileContactActivity.class);
        // The screen first shows its own dialog, and tapping 同意 (agree) lets it read the contacts.
        Screens.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        // A contact with an account shows that account's nickname label. Hal, with none, gets the
        // 邀请 (invite) button.
        View found = Views.row(Views.await(contacts, "Mina昵称：Gina"));
        TextView hal = Views.row(Views.await(contacts, "Hal")).findViewById(R.id.btn_add_friend);
        assertEquals("邀请", hal.getText().toString());
        assertTrue(Views.texts(Views.row(Views.await(contacts, "已申请"))).contains("Mina昵称：Ivy"));
        // Gina's add button opens the verification screen for her accid.
        Views.tap(found.findViewById(R.id.btn_add_friend));
        assertEquals(gina.accid, Views.next(contacts, VerifyApplyActivity.class).getIntent().getStringExtra("account"));
    }

    /** The phone contacts screen rebuilt (a rotation) shows its list once. */
    @Test
    public void rebuiltPhoneContactsScreenShowsOneList() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        Robolectric.setupContentProvider(AddressBook.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        org.robolectric.android.controller.ActivityController<MobileContactActivity> contacts =
                Robolectric.buildActivity(MobileContactActivity.class, new Intent(me.main, MobileContactActivity.class)).setup();
        Screens.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        // recreate() destroys and rebuilds the activity as a rotation does, and the fragment
        // manager restores fragments already added. The count in the mobile_fragment container
        // must therefore be exactly one.
        contacts.recreate();
        AppLogin.settle();
        assertEquals(1, contacts.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.mobile_fragment).count());
    }

    /** The address-book invite screen opened with numbers already ticked lists the phone's contacts. */
    @Test
    public void inviteScreenWithTickedNumbersListsContacts() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        AddressBook.rows.add(new Object[]{"Jo J", "139 9999 0002", 0, 4});
        Robolectric.setupContentProvider(AddressBook.class, android.provider.ContactsContract.AUTHORITY);
        // The option travels as an extra. Jo's number is the one already ticked, and the test only
        // needs Jo J to appear.
        ContactSelectNewActivity.Option option = new ContactSelectNewActivity.Option();
        option.title = "选择要邀请的联系人";
        option.multi = true;
        option.alreadySelectedAccounts = new java.util.ArrayList<>(java.util.Collections.singletonList("139 9999 0002"));
        Views.await(Robolectric.buildActivity(AddressSelectNewActivity.class, new Intent(me.main, AddressSelectNewActivity.class)
                .putExtra(AddressSelectNewActivity.EXTRA_DATA, option)).setup().get(), "Jo J");
    }

    /** The contacts pager holds a friends page and a group chats page; the friends page lists the user's friend. */
    @Test
    public void contactPagerShowsTheFriendsPage() throws Exception {
        AppSession.signIn(standIn);
        OtherUser kim = OtherUser.create(standIn, "Kim");
        kim.befriend(OtherUser.appUser(standIn));
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        // commitNow builds the fragment's view at once, so its pager can be read. Its adapter must
        // count two pages.
        ContactParentFragment contacts = new ContactParentFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, contacts).commitNow();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) contacts.getView().findViewById(im.mina.chat.R.id.mViewPager_fh)).getAdapter().getCount());
        Views.await(host, "Kim");
    }

    /** The profile's add button → verification screen → the request reaches the other user and waits in mine. */
    @Test
    public void profileAddSendsAFriendRequestTheOtherUserReceives() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser carol = OtherUser.create(standIn, "Carol");
        // The from extra is 搜索 (search); the profile's switch button then leads to the
        // verification screen.
        Intent open = new Intent(me.main, UserDataActivity.class).putExtra("account", carol.accid).putExtra("from", "搜索");
        UserDataActivity profile = Robolectric.buildActivity(UserDataActivity.class, open).setup().get();
        Views.await(profile, "Carol");
        // btnSwitch is tapped on every poll until a start is queued. peek leaves that entry for
        // Views.next.
        AppLogin.waitUntil(() -> {
            Views.tap(profile.findViewById(R.id.btnSwitch));
            return shadowOf(profile).peekNextStartedActivity() != null;
        });
        VerifyApplyActivity verify = Views.next(profile, VerifyApplyActivity.class);
        ((EditText) verify.findViewById(R.id.edt_apply)).setText("hello from the app");
        shadowOf(verify).clickMenuItem(R.id.btn_right);
        // Sending finishes the verification screen; only then is Carol's request list checked for
        // the app user's accid.
        AppLogin.waitUntil(verify::isFinishing);
        assertTrue(carol.uids("getRequestList").contains(me.accid));
        // my inbox shows the request as waiting
        FriendRequestMessageActivity inbox = Robolectric.buildActivity(FriendRequestMessageActivity.class,
                new Intent(me.main, FriendRequestMessageActivity.class)).setup().get();
        assertEquals("等待中", ((TextView) Views.row(Views.await(inbox, "Carol")).findViewById(R.id.operator_result)).getText().toString());
    }

    /** A request badges the contacts tab; contacts tab → new friends (clears it) → accept: both users are friends on the server. */
    @Test
    public void acceptingARequestInTheInboxMakesFriends() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser dave = OtherUser.create(standIn, "Dave");
        dave.call("sendFriendRequest", "friend_uid", me.accid, "remark", "Dave here");
        CommonTabLayout tabs = me.main.findViewById(R.id.ctab_layout);
        // The contacts tab's badge, index 1, shows once Dave's request arrives. The tab strip's
        // first child holds the tab views, so its child 1 is the contacts tab.
        AppLogin.waitUntil(() -> tabs.getMsgView(1).getVisibility() == View.VISIBLE);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // Lets the tab switch finish before 新的朋友 (new friends) is tapped.
        AppLogin.settle();
        Screens.tap(me.main.getWindow().getDecorView(), "新的朋友");
        FriendRequestMessageActivity inbox = Views.next(me.main, FriendRequestMessageActivity.class);
        // Opening the inbox hides the badge again.
        assertEquals(View.GONE, tabs.getMsgView(1).getVisibility());
        Views.tap(Views.row(Views.await(inbox, "Dave")).findViewById(R.id.agree));
        // Agreeing is checked from Dave's side, where his friend list must gain the user. The row
        // must then read 已添加 (added).
        Views.until(() -> dave.uids("getFriendList").contains(me.accid));
        Views.await(inbox, "已添加");
        // the server's record of the request reads as added too
        Views.await(Robolectric.buildActivity(FriendRequestMessageActivity.class,
                new Intent(me.main, FriendRequestMessageActivity.class)).setup().get(), "已添加");
    }

    /** The only request deleted by a long press is gone from the inbox, not just its row, once it reloads on return. */
    @Test
    public void deletedRequestLeavesAnEmptyInboxOnReturn() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser gus = OtherUser.create(standIn, "Gus");
        gus.call("sendFriendRequest", "friend_uid", me.accid, "remark", "Gus here");
        org.robolectric.android.controller.ActivityController<FriendRequestMessageActivity> inbox = Robolectric.buildActivity(
                FriendRequestMessageActivity.class, new Intent(me.main, FriendRequestMessageActivity.class)).setup();
        // A long press asks for confirmation, and the positive button deletes the request on the
        // server.
        Views.row(Views.await(inbox.get(), "Gus")).performLongClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Views.until(() -> !gus.uids("getRequestList").contains(me.accid));
        // Pausing and resuming is the return to the screen, which reloads. The inbox then shows
        // 暂无好友申请 (no requests), and no 近三天 (last three days) text remains.
        inbox.pause().resume();
        Views.await(inbox.get(), "暂无好友申请");
        assertNull(Views.text(inbox.get().getWindow().getDecorView(), "近三天"));
    }

    /** Contacts tab: a long press deletes a star friend even when the list got shorter while the dialogs were open. */
    @Test
    public void deletingAStarFriendAfterTheListShrank() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser mine = OtherUser.appUser(standIn);
        OtherUser amy = OtherUser.create(standIn, "Amy");
        OtherUser zed = OtherUser.create(standIn, "Zed");
        amy.befriend(mine);
        zed.befriend(mine);
        // Zed is starred through his local extra, so he shows both under 星标好友 (star friends) and
        // under his letter.
        mine.call("modifyFriendExtra", "friend_uid", zed.accid, "localExt", "{\"star_target\":1}");
        CommonTabLayout tabs = me.main.findViewById(R.id.ctab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        ViewGroup list = (ViewGroup) Views.row(Views.await(me.main, "星标好友")).getParent();
        // the star section and the letter section both list Zed: [Zed*, Amy, Zed]
        TextView[][] zeds = {null};
        AppLogin.waitUntil(() -> {
            ScreenText.layout(list);
            zeds[0] = Views.all(list, TextView.class).stream().filter(v -> "Zed".contentEquals(v.getText())).toArray(TextView[]::new);
            return zeds[0].length == 2;
        });
        // Index 1 is Zed in the letter section, after the star section's copy.
        Views.row(zeds[0][1]).findViewById(R.id.rl_root).performLongClick();
        // The options dialog stays open while the list changes underneath it.
        android.app.AlertDialog options = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Amy leaves meanwhile, and the list reloads without her
        amy.call("deleteFriend", "friend_uid", me.accid);
        AppLogin.waitUntil(() -> ChatManager.Instance().getLocalFriendInfo(amy.accid).getStatus() != 0);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        AppLogin.waitUntil(() -> {
            ScreenText.layout(list);
            return Views.text(list, "Amy") == null && Views.text(list, "Zed") != null;
        });
        // The first option of the dialog opened before the reload is picked, and Screens.agree
        // confirms. The server must then drop Zed, and his row must disappear.
        shadowOf(options).clickOnItem(0);
        Screens.agree();
        Views.until(() -> !mine.uids("getFriendList").contains(zed.accid));
        AppLogin.waitUntil(() -> {
            ScreenText.layout(list);
            return Views.text(list, "Zed") == null;
        });
    }

    /** Privacy & Security → blacklist shows the blocked user; a long press unblocks. */
    @Test
    public void blacklistUnblocksTheUser() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser eve = OtherUser.create(standIn, "Eve");
        OtherUser mine = OtherUser.appUser(standIn);
        eve.befriend(mine);
        // The block is made on the server, so the blacklist screen has to load it.
        mine.call("blockFriend", "friend_uid", eve.accid);
        BlackListNewActivity list = Robolectric.buildActivity(BlackListNewActivity.class,
                new Intent(me.main, BlackListNewActivity.class)).setup().get();
        // A long press and the positive button unblock Eve, and the server's black list must no
        // longer hold her.
        Views.row(Views.await(list, "Eve")).performLongClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Views.until(() -> !mine.uids("getBlackList").contains(eve.accid));
    }

    /** The plain friend picker lists the user's friends from the server. */
    @Test
    public void friendPickerListsFriends() throws Exception {
        AppSession me = AppSession.signIn(standIn);
        OtherUser frank = OtherUser.create(standIn, "Frank");
        frank.befriend(OtherUser.appUser(standIn));
        // The picker must show Frank, whose friendship was made only on the server.
        ImContactActivity picker = Robolectric.buildActivity(ImContactActivity.class,
                new Intent(me.main, ImContactActivity.class)).setup().get();
        Views.await(picker, "Frank");
    }
}
