/*
 * Robolectric tests of the main shell after login, run against a StandIn server that is started
 * once per class. signedIn launches the app and checks that it lands on the SMS login. It then
 * builds MainActivity from the intent AppLogin.signIn returns and waits until the IM SDK's user id
 * equals the account in UserPrefs. Finally it runs the main looper so messages sent while offline
 * are pulled. Other accounts are made with StandInAccount.smsLogin and message or befriend the
 * user through SdkPeer. Tests switch tabs by clicking children of the tab strip, use the "+" menu,
 * and wait on the screen with Screens.waitWithClock or AppLogin.waitUntil. SdkPeer.hangUp runs
 * after each test.
 */
package com.jalrino.talk.ui.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.ScreenText;
import com.jalrino.talk.testing.SdkPeer;
import com.jalrino.talk.testing.Screens;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;
import com.jalrino.talk.testing.StandInHttp;
import com.jalrino.talk.testing.Views;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;
import com.jalrino.talk.ui.personal.activity.QRCodeActivity;
import com.jalrino.talk.ui.search.GlobalSearchNewImActivity;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.selbelia.mpImSdk.Remote.ChatManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start after a login, the main shell and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    /**
     * JUnit runs this after each test whether it passed or failed.
     */
    @After
    public void hangUp() throws Exception {
        SdkPeer.hangUp();
    }

    /** A first start: the splash opens the SMS login, the user signs in, the main screen opens and joins IM. */
    private static MainActivity signedIn(String phone) throws Exception {
        // The first launch must land on LoginRegisterActivity before the login is driven.
        assertEquals(LoginRegisterActivity.class, Screens.launch().getClass());
        // The intent from AppLogin.signIn opens the main screen, and setup takes it through
        // create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppLogin.signIn(standIn, phone)).setup().get();
        // the IM session connects, and a second later the SDK pulls what came while offline
        AppLogin.waitUntil(() -> UserPrefs.getAccount().equals(ChatManager.Instance().getUserId()));
        // 1100 ms passes the one-second delay of the SDK's offline pull, with some time to spare.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppLogin.settle();
        return main;
    }

    /**
     * The decor view covers the whole window, including the toolbar, so text searches from here
     * find more than the content area alone.
     */
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void tab(MainActivity main, int index) throws Exception {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.ctab_layout)).getChildAt(0)).getChildAt(index).performClick();
        AppLogin.settle();
    }

    @Test
    public void afterLoginTheMainScreenShowsFourTabsConnectsToImAndIsWhereTheNextStartGoes() throws Exception {
        MainActivity main = signedIn("13740000001");
        View tabs = main.findViewById(R.id.ctab_layout);
        for (String title : new String[]{"消息", "通讯录", "资讯", "我的"}) {
            assertNotNull(title, Screens.find(tabs, title));
        }
        // The next start goes straight to the main screen (already open: it is brought to the front).
        assertEquals(MainActivity.class.getName(),
                Screens.nextIntent(Screens.splash()).getComponent().getClassName());
    }

    @Test
    public void aReceivedMessageIsListedThenReadAllAndMultiSelectDeleteClearIt() throws Exception {
        StandInAccount me = StandInAccount.smsLogin(standIn, "13740000002", "Mo");
        StandInAccount ann = StandInAccount.smsLogin(standIn, "13740000003", "Ann");
        // The message is sent before the user signs in, so it can only reach the list through the
        // offline pull in signedIn.
        SdkPeer.sendText(ann, me.accid, "hi Mo");
        MainActivity main = signedIn("13740000002");
        Screens.waitWithClock(() -> Screens.find(root(main), "hi Mo") != null);
        // convlist_unread must be visible while the message is unread, so the read-all step below
        // has something to clear.
        View unread = main.findViewById(R.id.convlist_unread);
        assertEquals(View.VISIBLE, unread.getVisibility());

        main.findViewById(R.id.main_shell_add).performClick();
        main.findViewById(R.id.layoutReadAll).performClick();
        Screens.waitWithClock(() -> main.findViewById(R.id.convlist_unread).getVisibility() != View.VISIBLE);

        main.findViewById(R.id.main_shell_add).performClick();
        // Multi-select mode shows the rel_delete_session bar, which holds the delete button.
        main.findViewById(R.id.layoutMultiSelect).performClick();
        AppLogin.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel_delete_session).getVisibility());
        // Tapping the row in multi-select mode marks that conversation for deletion.
        Screens.tap(root(main), "hi Mo");
        main.findViewById(R.id.btn_delete_session).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerView_conversation);
        // The test waits for the adapter to empty; the delete bar must then be gone, which shows
        // multi-select mode has ended.
        Screens.waitWithClock(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, main.findViewById(R.id.rel_delete_session).getVisibility());
    }

    /** A rotation recreates the main screen; read all still marks the received message read. */
    @Test
    public void readAllStillWorksAfterTheMainScreenIsRecreated() throws Exception {
        StandInAccount me = StandInAccount.smsLogin(standIn, "13740000011", "Rae");
        StandInAccount ned = StandInAccount.smsLogin(standIn, "13740000012", "Ned");
        // As above, the message goes out before sign-in, so it arrives through the offline pull.
        SdkPeer.sendText(ned, me.accid, "hi Rae");
        assertEquals(LoginRegisterActivity.class, Screens.launch().getClass());
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class,
                AppLogin.signIn(standIn, "13740000011")).setup();
        Screens.waitWithClock(() -> Screens.find(root(shell.get()), "hi Rae") != null);
        // recreate destroys and rebuilds the activity as a configuration change would. main is the
        // new instance, and all later lookups go through it rather than the old one.
        MainActivity main = shell.recreate().get();
        // The null check covers the rebuilt views not being in place yet.
        Screens.waitWithClock(() -> main.findViewById(R.id.convlist_unread) != null
                && main.findViewById(R.id.convlist_unread).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.main_shell_add).performClick();
        main.findViewById(R.id.layoutReadAll).performClick();
        Screens.waitWithClock(() -> main.findViewById(R.id.convlist_unread).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theContactsTabListsFriends() throws Exception {
        StandInAccount me = StandInAccount.smsLogin(standIn, "13740000004", "Kim");
        StandInAccount lee = StandInAccount.smsLogin(standIn, "13740000005", "Lee");
        // Lee befriends Kim before Kim signs in, so the contacts tab has a friend to list when it
        // loads.
        SdkPeer.befriend(lee, me);
        MainActivity main = signedIn("13740000004");
        tab(main, 1);
        // The 新的朋友 entry is there at once, while the friend's name is waited for.
        assertNotNull(Screens.find(root(main), "新的朋友"));
        Screens.waitWithClock(() -> Screens.find(root(main), "Lee") != null);
    }

    @Test
    public void theNewsTabShowsItsChannels() throws Exception {
        MainActivity main = signedIn("13740000006");
        tab(main, 2);
        for (String channel : new String[]{"推荐", "热点", "娱乐"}) {
            assertNotNull(channel, Screens.find(root(main), channel));
        }
        // The news tab hides appBarLayout, unlike the messages tab.
        assertEquals(View.GONE, main.findViewById(R.id.appBarLayout).getVisibility());
    }

    @Test
    public void thePlusMenuOpensMyQrCard() throws Exception {
        StandInAccount uma = StandInAccount.smsLogin(standIn, "13740000009", "Uma");
        MainActivity main = signedIn("13740000009");
        main.findViewById(R.id.main_shell_add).performClick();
        Views.tap(main.findViewById(R.id.layoutMyQRCode));
        QRCodeActivity card = Views.next(main, QRCodeActivity.class);
        // The QR screen receives Uma's accid as its "account" extra, and her name must then show
        // on it.
        assertEquals(uma.accid, card.getIntent().getStringExtra("account"));
        Views.await(card, "Uma");
    }

    /** The toolbar's 搜索 key opens the search page, over contacts when the contacts tab is shown. */
    @Test
    public void theSearchKeyOpensTheSearchPageForTheTabShown() throws Exception {
        MainActivity main = signedIn("13740000010");
        TextView key = main.findViewById(R.id.main_shell_search);
        assertEquals("搜索", key.getText().toString());
        Views.tap(key);
        // Each default is the opposite of the expected value, so a missing extra fails. On the
        // messages tab fromContacts must be present and false; on the contacts tab it must be
        // present and true.
        assertFalse(Views.next(main, GlobalSearchNewImActivity.class).getIntent().getBooleanExtra("fromContacts", true));
        tab(main, 1);
        Views.tap(key);
        assertTrue(Views.next(main, GlobalSearchNewImActivity.class).getIntent().getBooleanExtra("fromContacts", false));
    }

    /** The floating icons that the update check carries show on the tabs they name and open their page. */
    @Test
    public void aFloatingIconShowsOnItsTabsAndOpensItsPage() throws Exception {
        // The list holds one icon whose pages are message and mine, so it should show on tabs 0
        // and 3 and hide on tab 1. Its linkUrl is the url the tap must open.
        String icons = "[{\"position\":\"rb\",\"closed\":1,\"appSize\":\"60*40\",\"imageUrl\":\"" + standIn.http
                + "/cos/chat-bucket/operations/icon.png\",\"linkUrl\":\"https://h5.example/event\",\"startType\":0,"
                + "\"displayType\":0,\"pages\":[\"message\",\"mine\"]}]";
        // The list is uploaded before sign-in, so the check that reads it during startup finds it.
        StandInHttp.call("PUT", standIn.http + "/cos/chat-bucket/operations/floating-icons.json", null,
                "application/json", icons.getBytes("UTF-8"));
        MainActivity main = signedIn("13740000008");
        // The icon view is added only after the list is loaded, so the test waits for it to exist
        // before reading it.
        AppLogin.waitUntil(() -> main.findViewById(R.id.img_float_logo) != null);
        View logo = main.findViewById(R.id.img_float_logo);
        assertTrue(logo.isShown());
        tab(main, 1);
        assertFalse(logo.isShown());
        tab(main, 3);
        assertTrue(logo.isShown());
        Views.tap(logo);
        // Tapping the icon opens X5WebViewActivity with the icon's linkUrl as the url extra.
        assertEquals("https://h5.example/event", ScreenText.started(main, X5WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void theMineTabShowsTheUsersNameAndNumber() throws Exception {
        StandInAccount nia = StandInAccount.smsLogin(standIn, "13740000007", "Nia");
        MainActivity main = signedIn("13740000007");
        tab(main, 3);
        // The name and the "Talk号：" line with the account number may fill in at different times,
        // so both are waited on together.
        AppLogin.waitUntil(() -> Screens.find(root(main), "Nia") != null
                && Screens.find(root(main), "Talk号：" + nia.number) != null);
    }
}
