/*
 * Robolectric tests that drive the chat SDK's ChatManager, ConversationActivity and a bare
 * MessageItemView against servers that StandIn starts once for the class. Each chat test signs in
 * through ChatTestSupport and opens an ImPeer in try-with-resources. It makes the peer send
 * through the server, then waits with chat.eventually for the effect on the device or in the
 * peer's server-side view. Texts carry a System.nanoTime suffix so a predicate matches only the
 * message its own test sent, even though all tests share the same servers. The row-tap test needs
 * no servers at all.
 */
package com.jalrino.talk.ui.cxim.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrino.talk.R;
import com.jalrino.talk.testing.ChatTestSupport;
import com.jalrino.talk.testing.ImPeer;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.selbelia.mpImSdk.Remote.ChatManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules the chat jobs rest on: recalls reach a stored copy, quotes travel with the reply, group chats. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ConversationRulesTest {
    /**
     * Runs once before any test in the class, so every test shares one set of servers instead of
     * getting a fresh one.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        // The returned handle is not kept here; the tests reach the servers through
        // ChatTestSupport and their ImPeer objects.
        StandIn.start();
    }

    /** A message already stored when its sender recalls it while the user is offline is taken back at the next sync. */
    @Test
    public void recallWhileOfflineReachesTheStoredCopy() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        // try-with-resources closes the peer when the test ends, even when an assertion or a wait
        // fails.
        try (ImPeer bob = chat.peer("Bob")) {
            String oops = "sent too soon " + System.nanoTime();
            // In send the first argument is the conversation type (0 here for a one-to-one chat, 1
            // for a group as used further down), then the target, then the content type (1 for
            // plain text, as the screen tests assert).
            bob.send(0, chat.me, 1, oops);
            // chat.eventually keeps polling its supplier until it returns something other than
            // null. Waiting for the stored copy first means the disconnect below happens only
            // after the message is on the device, which is the case this test is about.
            chat.eventually("Bob's text stored", () -> chat.storedText(bob.account.accid, oops));
            // With the client disconnected, the recall sent next can reach the device only when it
            // next connects and syncs.
            ChatManager.Instance().disconnect();
            // The server-side msgId comes from Bob's view of the chat, because the recall notice
            // has to name that id.
            long msgId = bob.find(chat.me, m -> oops.equals(m.get("content").getAsString())).get("msgId").getAsLong();
            // The recall is a content-type-0 message whose JSON body carries a code, the recalled
            // msgId and the sender's accid; the screen tests use the same body for a live recall.
            bob.send(0, chat.me, 0, "{\"code\":80,\"msgId\":" + msgId + ",\"from\":\"" + bob.account.accid + "\"}");
            bob.find(chat.me, m -> true);

            // Reconnects with the stored IM token; the stored text has to disappear through what
            // arrives on this connection.
            ChatManager.Instance().connect(UserPrefs.getImToken());
            // storedText answers null once the text is gone, so the supplier flips that into
            // Boolean.TRUE, because a plain null would keep the wait going.
            chat.eventually("the stored text taken back", () -> chat.storedText(bob.account.accid, oops) == null ? Boolean.TRUE : null);
        }
    }

    /** A reply picked from the long-press menu shows the quoted text once its source is confirmed and carries the quoted message in front of the typed text. */
    @Test
    public void quoteReplyCarriesTheQuotedMessage() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            String question = "lunch at noon " + System.nanoTime();
            // Bob's question goes out before the chat is opened, so the screen shows it from what
            // was already delivered.
            bob.send(0, chat.me, 1, question);
            // Type 0 opens the one-to-one chat; "Bob" is the title it is opened with.
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            RecyclerView list = screen.findViewById(R.id.msgRecyclerView);
            // rowWithText stays null until a bound row in the list shows the text.
            android.view.View row = chat.eventually("Bob's row", () -> ChatTestSupport.rowWithText(list, question));
            ChatTestSupport.longPressAndChoose(row, screen.getString(R.string.chat_quote_reply));
            // the preview spaces its letters out
            chat.eventually("the confirmed quote", () -> com.jalrino.talk.testing.Views.texts(screen.findViewById(R.id.chat_quote_summary))
                    .replace(" ", "").contains(question.replace(" ", "")) ? Boolean.TRUE : null);
            ((EditText) screen.findViewById(R.id.editTextMessage)).setText("yes");
            // The send happens only after the quote preview showed the confirmed text, so the
            // reply goes out with the quote attached.
            screen.findViewById(R.id.buttonSendMessage).performClick();
            // The from check excludes Bob's own question, so the first text message from the app
            // user in Bob's view is the reply.
            JsonObject reply = chat.eventually("the reply on the server for Bob", () ->
                    bob.find(chat.me, m -> m.get("contentType").getAsInt() == 1 && m.get("from").getAsString().equals(chat.me)));
            // The quoted message's server msgId is what the reply is expected to reference.
            long quoted = bob.find(chat.me, m -> question.equals(m.get("content").getAsString())).get("msgId").getAsLong();
            String content = reply.get("content").getAsString();
            // The content is more than the typed word, which shows the quote travels inside the
            // same message body.
            assertNotEquals("yes", content);
            // Rule checked here: the quote sits in front and the typed text at the end. For
            // example, a content like {..."messageId":"<quoted id>"...}yes passes, while "yes"
            // alone fails. The content is passed as the assertion message so a failure prints it.
            assertTrue(content, content.endsWith("yes") && content.contains("\"messageId\":\"" + quoted + "\""));
            // The quoted text itself also travels inside the reply, not only its id.
            assertTrue(content, content.contains(question));
        }
    }

    /** In checkable mode a tap on a row's bubble selects the row and does not reach the bubble. */
    @Test
    public void checkableRowTakesATapOnItsBubble() {
        // A bare Activity hosts the row, so the test needs no chat screen or servers.
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.jalrino.talk.ui.cxim.MessageItemView row = new com.jalrino.talk.ui.cxim.MessageItemView(host);
        android.view.View bubble = new android.view.View(host);
        // Gives the child the id the other chat tests look up as a message bubble, so the row
        // holds it the way a real message row would.
        bubble.setId(R.id.contentFrameLayout);
        // A 200 by 100 size puts the touch at (50, 50) inside the bubble.
        row.addView(bubble, new android.widget.LinearLayout.LayoutParams(200, 100));
        // Records which click listeners fire, in order, so the assertion can tell a bubble tap
        // from a row tap.
        java.util.List<String> taps = new java.util.ArrayList<>();
        bubble.setOnClickListener(v -> taps.add("bubble"));
        row.setOnClickListener(v -> taps.add("row"));
        host.setContentView(row);
        row.setCheckable(true);
        // Runs pending layout, so the bubble has its size before the touch; without it the bubble
        // has no area and the touch would not land on it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // A down and an up at the same point, 10 ms apart, form a single tap.
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 50, 50, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Exactly one entry, "row": the row's listener ran once and the bubble's never ran.
        assertEquals(java.util.Collections.singletonList("row"), taps);
    }

    /** A group chat opened from the groups list shows the group's name with its member count and a member's message. */
    @Test
    public void groupChatShowsItsNameAndMembersMessages() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            JsonObject params = new JsonObject();
            params.addProperty("name", "Climbers");
            JsonArray members = new JsonArray();
            members.add(chat.me);
            params.add("members", members);
            // Bob creates the group through the IM SDK call with the app user as its only listed
            // member; the new gid comes back under result.
            String gid = bob.imsdk("createGroup", params).getAsJsonObject("result").get("gid").getAsString();
            String hello = "welcome to Climbers " + System.nanoTime();
            // Conversation type 1 addresses the group by its gid rather than a user.
            bob.send(1, gid, 1, hello);
            // Waits until the SDK's local history for the group (called with page 1 and size 20)
            // holds the text, so the screen opens on a stored message.
            chat.eventually("the group text stored", () -> ChatManager.Instance().getHistoryMessages(gid, 1, 20).stream()
                    .anyMatch(m -> hello.equals(m.getContent())) ? Boolean.TRUE : null);

            // The intent carries only target and convType; convType 1 marks it as a group chat.
            android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ConversationActivity.class);
            intent.putExtra("target", gid);
            intent.putExtra("convType", 1);
            // setup() takes the activity through create, start and resume, so its views exist for
            // the lookups below.
            ConversationActivity screen = org.robolectric.Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
            RecyclerView list = screen.findViewById(R.id.msgRecyclerView);
            chat.eventually("the member's row", () -> ChatTestSupport.rowWithText(list, hello));
            androidx.appcompat.widget.Toolbar bar = screen.findViewById(R.id.chat_conversation_toolbar);
            // The expected title is "Climbers(2)", the group name followed by its member count:
            // Bob as creator plus the app user. contentEquals is used because getTitle returns a
            // CharSequence.
            chat.eventually("the group title", () -> "Climbers(2)".contentEquals(bar.getTitle()) ? Boolean.TRUE : null);
        }
    }
}
