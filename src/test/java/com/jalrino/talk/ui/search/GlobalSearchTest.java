/*
 * Robolectric test of the app's local search over chat records. It sends messages from the
 * signed-in user, searches for a word they share, and follows a result to its hit list and then to
 * the conversation. Messages go through ImSendMessageHelper, and the group is created over the
 * server by OtherUser. The test therefore waits for the IM user id and for the group to reach the
 * local database before relying on either.
 */
package com.jalrino.talk.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.OtherUser;
import com.jalrino.talk.testing.ScreenText;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;
import com.jalrino.talk.testing.Views;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.ImSendMessageHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Local search over contacts, groups and chat records. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    @Test
    public void chatRecordsFoundBySearchOpenTheirHitsAndTheConversation() throws Exception {
        StandInAccount peer = StandInAccount.smsLogin(standIn, "13800007601", "项目同事");
        Intent main = AppLogin.signIn(standIn, "13800007602");
        MainActivity shell = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Messages are sent only after the IM session knows its user id.
        AppLogin.waitUntil(() -> !TextUtils.isEmpty(ChatManager.Instance().getUserId()));
        Application app = RuntimeEnvironment.getApplication();

        // Two messages to the colleague, sent the way the chat's send button sends them.
        for (String text : new String[]{"周五下午开会", "开会材料已发"}) {
            ImSendMessageHelper.getInstance().sendTextMessage(app, 0, peer.accid, text, new ArrayList<>(), false);
        }
        // and one in a group with them, once the group has reached the app
        String gid = OtherUser.appUser(standIn).groupWithAccounts("周会小组", peer.accid);
        AppLogin.waitUntil(() -> DBHelper.getInstance(app).getImDAO().getGroupInfo(gid) != null);
        ImSendMessageHelper.getInstance().sendTextMessage(app, 1, gid, "全员开会", new ArrayList<>(), false);
        AppLogin.settle();

        // The main screen's search key opens the search page.
        Views.tap(shell.findViewById(R.id.main_shell_search));
        GlobalSearchNewImActivity search = Views.next(shell, GlobalSearchNewImActivity.class);
        ((EditText) search.findViewById(R.id.edt_search)).setText("开会");
        search.findViewById(R.id.btnSearch).performClick();
        RecyclerView results = search.findViewById(im.mina.chat.R.id.recyclerview);
        // The list is measured and laid out on every poll because rows exist only after layout,
        // and the results arrive asynchronously.
        AppLogin.waitUntil(() -> {
            results.measure(0, 0);
            results.layout(0, 0, 1080, 1920);
            return ScreenText.find(results, "2条相关的聊天记录") != null;
        });
        // each chat's hits are titled with the chat: the colleague, the group
        assertNotNull(ScreenText.find(results, "项目同事"));
        assertNotNull(ScreenText.find(results, "周会小组"));
        // The summary's text view is not itself clickable, so the walk climbs to the clickable
        // row.
        View row = ScreenText.find(results, "2条相关的聊天记录");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent hits = ScreenText.started(search, GlobalSearchDetailActivity4.class);

        ActivityController<GlobalSearchDetailActivity4> page = Robolectric.buildActivity(GlobalSearchDetailActivity4.class, hits).setup();
        // a rotation recreates the page, which still shows the hits
        GlobalSearchDetailActivity4 detail = page.recreate().get();
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The two items are the two peer messages containing 开会.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // The first hit opens the conversation, whose target extra must be the peer's accid.
        Intent open = ScreenText.started(detail, ConversationActivity.class);
        assertEquals(peer.accid, open.getStringExtra("target"));
    }
}
