/*
 * Robolectric tests that drive ConversationActivity, and the screens it starts, against servers
 * that StandIn starts once for the class. Each test signs in through ChatTestSupport, opens one or
 * more ImPeer users in try-with-resources, and has them send messages or checks what reached their
 * side of the chat on the server. Waits go through chat.eventually, which polls a supplier until
 * it returns something other than null and then hands that value back. Screens opened with
 * startActivity are not launched by Robolectric, so each test takes the recorded intent and builds
 * the next activity itself. Picker results are fed back by hand with receiveResult.
 */
package com.jalrino.talk.ui.cxim.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrino.talk.R;
import com.jalrino.talk.testing.ChatTestSupport;
import com.jalrino.talk.testing.ImPeer;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.cxim.activity.ChatInfoNewImActivity;
import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.ui.cxim.activity.SearchMessageNewImActivity;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.cxim.mm.MMPreviewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The chat screen between the signed-in app user and a second user on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ConversationScreenTest {
    /**
     * Runs once before any test in the class, so all tests share one set of servers; unique
     * nanoTime suffixes keep their texts apart.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        // The handle is not kept; tests reach the servers through ChatTestSupport, which exposes
        // it as chat.standIn where needed.
        StandIn.start();
    }

    /** The 1:1 chat, opened as the conversation list opens it, shows what the peer sent. */
    @Test
    public void oneToOneChatShowsThePeersText() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            // The nanoTime suffix makes the text unique, so only this test's message can match.
            String hello = "hi from Bob " + System.nanoTime();
            // In send the arguments are the conversation type (0 one-to-one, 1 group), the target,
            // the content type (1 is text here), and the content.
            bob.send(0, chat.me, 1, hello);
            // Waits for the copy in the app's database before opening the screen, so the row check
            // below is not racing the delivery.
            chat.eventually("Bob's text in the app's database", () -> chat.storedText(bob.account.accid, hello));

            // Opens the one-to-one chat (type 0) with Bob, titled "Bob".
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            RecyclerView list = screen.findViewById(R.id.msgRecyclerView);
            // rowWithText answers null until a row in the list shows the text, which keeps the
            // wait going.
            chat.eventually("Bob's row on screen", () -> ChatTestSupport.rowWithText(list, hello));
        }
    }

    /** Typed text goes out with the send button and reaches the other user. */
    @Test
    public void typedTextIsSentToThePeer() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            String reply = "hello Bob " + System.nanoTime();
            EditText input = screen.findViewById(R.id.editTextMessage);
            input.setText(reply);
            screen.findViewById(R.id.buttonSendMessage).performClick();
            // bob.find searches Bob's conversation with the app user on the server; the wait ends
            // at the first message whose content equals the typed text.
            JsonObject got = chat.eventually("the text on the server for Bob", () ->
                    bob.find(chat.me, m -> reply.equals(m.get("content").getAsString())));
            assertEquals(chat.me, got.get("from").getAsString());
            // Content type 1 is the plain-text type the server records for a typed message.
            assertEquals(1, got.get("contentType").getAsInt());
            // The input field is emptied once the message has gone out.
            assertEquals("", input.getText().toString());
        }
    }

    /** A photo picked through the album action is uploaded and reaches the peer as an image; its row collects it to the stickers. */
    @Test
    public void albumPhotoIsUploadedAndSent() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            // Media permissions are granted before the tap, so the album action can go on to start
            // a picker.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                    android.Manifest.permission.READ_MEDIA_VIDEO);
            // tapAction finds the input panel's action by its visible label.
            ChatTestSupport.tapAction(screen, screen.getString(R.string.input_panel_album));
            // The picker is the next activity the screen started for a result; its intent is what
            // the result is delivered against.
            ShadowActivity.IntentForResult picker = chat.startedForResult(screen);
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            // pngFile writes a small PNG; the size checks below expect it to be 8 by 6 pixels.
            File photo = ChatTestSupport.pngFile(screen, "photo.png");
            // Hands the picker's answer back as if the user had picked the file, by a file URI.
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

            // Content type 3 is the image type; the wait ends at the first image in Bob's view.
            JsonObject got = chat.eventually("the image on the server for Bob", () ->
                    bob.find(chat.me, m -> m.get("contentType").getAsInt() == 3));
            // An image message's content is itself JSON; remotePath holds the uploaded file's
            // address.
            String remote = JsonParser.parseString(got.get("content").getAsString()).getAsJsonObject()
                    .get("remotePath").getAsString();
            // Downloads the uploaded bytes and decodes them with the JDK's ImageIO, which checks
            // that what went up is still a readable picture of the same size.
            java.awt.image.BufferedImage uploaded = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(ChatTestSupport.fetch(remote)));
            assertEquals(8, uploaded.getWidth());
            assertEquals(6, uploaded.getHeight());

            RecyclerView list = screen.findViewById(R.id.msgRecyclerView);
            // The row is taken only once the last stored message to Bob has status 1 and the list
            // has rows; the newest row is the last child, and its bubble is the view the long
            // press needs.
            android.view.View row = chat.eventually("the sent image row", () -> {
                com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean m = ChatTestSupport.lastMessage(bob.account.accid);
                return m != null && m.getStatus() == 1 && list.getChildCount() > 0
                        ? list.getChildAt(list.getChildCount() - 1).findViewById(R.id.contentFrameLayout) : null;
            });
            // Picks the long-press menu entry by its label.
            ChatTestSupport.longPressAndChoose(row, "收藏到表情");
            // String.valueOf turns a missing toast into the text "null", so the comparison fails
            // and the wait continues instead of throwing.
            chat.eventually("the favourite sticker", () -> "已收藏到表情".equals(
                    String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())) ? Boolean.TRUE : null);
        }
    }

    /** In a group, long-press → 回复 quotes a message; once the server confirms its source the reply goes out; a quoted picture in the 1:1 chat shows its thumbnail. */
    @Test
    public void aQuotedGroupMessageIsConfirmedAndTheReplySent() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            JsonObject group = new JsonObject();
            // The members list names only the app user; Bob is in the group as its creator.
            group.add("members", JsonParser.parseString("[\"" + chat.me + "\"]"));
            group.addProperty("name", "Lunch club");
            // The new group's id comes back under result.gid.
            String gid = bob.imsdk("createGroup", group).getAsJsonObject("result").get("gid").getAsString();
            String where = "where? " + System.nanoTime();
            bob.send(1, gid, 1, where);
            // Type 1 opens the group chat, titled with the group's name.
            ConversationActivity screen = chat.openChat(gid, 1, "Lunch club");
            RecyclerView list = screen.findViewById(R.id.msgRecyclerView);
            android.view.View row = chat.eventually("Bob's row", () -> ChatTestSupport.rowWithText(list, where));
            // The preview asks the server about the source; a send before it answered asks the user to retry.
            ChatTestSupport.longPressAndChoose(row, screen.getString(R.string.chat_quote_reply));
            ((EditText) screen.findViewById(R.id.editTextMessage)).setText("the usual place");
            // The send click is inside the supplier, so each poll clicks again until a reply
            // ending in the typed text appears in the group on the server. Clicks made before the
            // source is confirmed do not produce it.
            JsonObject reply = chat.eventually("the reply in the group on the server", () -> {
                screen.findViewById(R.id.buttonSendMessage).performClick();
                return bob.find(gid, m -> m.get("content").getAsString().endsWith("the usual place"));
            });
            // Besides the typed text at its end, the reply carries the quoted message's text.
            assertTrue(reply.get("content").getAsString().contains(where));

            // In the 1:1 chat a quoted picture, once the server confirms its source, shows its thumbnail.
            ConversationActivity oneToOne = chatWithReceivedPhoto(chat, bob, "quoted.png");
            // The newest row is the photo just received, so its bubble is the last child's
            // contentFrameLayout.
            RecyclerView photos = oneToOne.findViewById(R.id.msgRecyclerView);
            android.view.View photo = chat.eventually("the photo row", () -> photos.getChildCount() == 0 ? null
                    : photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.contentFrameLayout));
            ChatTestSupport.longPressAndChoose(photo, oneToOne.getString(R.string.chat_quote_reply));
            // The quote preview is a ViewGroup; its first child is the view expected to show the
            // thumbnail.
            android.view.ViewGroup preview = oneToOne.findViewById(R.id.chat_quote_summary);
            // The wait ends only when the first child is on screen and the preview's content
            // description no longer carries the wording it uses for an unconfirmed source.
            // String.valueOf keeps a null description from throwing.
            chat.eventually("the confirmed picture quote with its thumbnail", () -> preview.getChildAt(0).isShown()
                    && !String.valueOf(preview.getContentDescription()).contains("引用来源无法确认") ? Boolean.TRUE : null);
        }
    }

    /** A document from the system picker is sent as a file message the peer can fetch. */
    @Test
    public void pickedFileIsSent() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            // The file action starts a system picker for a result, like the album action above.
            ChatTestSupport.tapAction(screen, screen.getString(R.string.input_panel_file));
            ShadowActivity.IntentForResult picker = chat.startedForResult(screen);
            // A small text file with known contents in the screen's cache directory, so its bytes
            // can be compared after the round trip.
            File doc = new File(screen.getCacheDir(), "notes.txt");
            try (FileOutputStream out = new FileOutputStream(doc)) {
                out.write("minutes of the meeting".getBytes("UTF-8"));
            }
            // Returns the file as the picker's result, by its file URI.
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));

            // Content type 5 is the file message type.
            JsonObject got = chat.eventually("the file on the server for Bob", () ->
                    bob.find(chat.me, m -> m.get("contentType").getAsInt() == 5));
            JsonObject file = JsonParser.parseString(got.get("content").getAsString()).getAsJsonObject();
            // Downloads the uploaded file and checks its bytes decode back to the exact text
            // written.
            assertEquals("minutes of the meeting", new String(ChatTestSupport.fetch(file.get("remotePath").getAsString()), "UTF-8"));
        }
    }

    /** The rock-paper-scissors action sends a guess (type 14, value 1-3) to the peer; a second tap sends another. */
    @Test
    public void guessActionSendsARockPaperScissors() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            // The guess action needs no picker or dialog; a tap sends straight away.
            ChatTestSupport.tapAction(screen, screen.getString(R.string.input_panel_guess));
            JsonObject got = chat.eventually("the guess on the server for Bob", () ->
                    bob.find(chat.me, m -> m.get("contentType").getAsInt() == 14));
            // The hand's value comes from the message content, so the test only checks it lies
            // between 1 and 3, not a fixed value.
            int value = JsonParser.parseString(got.get("content").getAsString()).getAsJsonObject().get("value").getAsInt();
            assertTrue(value >= 1 && value <= 3);
            ChatTestSupport.tapAction(screen, screen.getString(R.string.input_panel_guess));
            // Both guesses share content type 14, so the second one is told apart by a msgId
            // different from the first.
            chat.eventually("the second guess on the server for Bob", () -> bob.find(chat.me,
                    m -> m.get("contentType").getAsInt() == 14 && m.get("msgId").getAsLong() != got.get("msgId").getAsLong()));
        }
    }

    /** A group admin's poke mentions the members of the last pick only, not those of an earlier pick. */
    @Test
    public void pokeMentionsOnlyTheLastPickedMembers() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            // A third account, logged in by SMS on the same servers, gives the group a member
            // other than Bob and the app user.
            String carol = com.jalrino.talk.testing.StandInAccount.smsLogin(chat.standIn, "13900000426", "Carol").accid;
            JsonObject group = new JsonObject();
            group.add("members", JsonParser.parseString("[\"" + chat.me + "\",\"" + carol + "\"]"));
            group.addProperty("name", "Poke club");
            String gid = bob.imsdk("createGroup", group).getAsJsonObject("result").get("gid").getAsString();
            // The same JSON object is reused for SetManager with gid and mids added; it still
            // carries name and members as well. This makes the app user a manager.
            group.addProperty("gid", gid);
            group.add("mids", JsonParser.parseString("[\"" + chat.me + "\"]"));
            bob.imsdk("SetManager", group);
            // Asks the SDK to fetch the member list so the local member rows pick up the new role.
            // Both callbacks are empty because the wait below checks the stored row instead.
            ChatManager.Instance().getGroupMemberList(true, gid, 1, 100, new com.selbelia.mpImSdk.Remote.GetGroupMemberListCallBack() {
                @Override
                public void onSuccess(java.util.List<com.selbelia.mpImSdk.DataBase.Entities.GroupMemberDb> members) {
                }

                @Override
                public void onFail(int code, String message) {
                }
            });
            // getType() == 1 on the app user's stored member row is what the test takes as the
            // admin role. It waits for it before the chat opens, so the screen starts with the
            // role already stored.
            chat.eventually("my admin row", () -> ChatManager.Instance().getGroupMemberInfo(gid, chat.me) != null
                    && ChatManager.Instance().getGroupMemberInfo(gid, chat.me).getType() == 1 ? Boolean.TRUE : null);
            ConversationActivity screen = chat.openChat(gid, 1, "Poke club");
            // The poke action opens a dialog, which the loop below drives.
            ChatTestSupport.tapAction(screen, screen.getString(R.string.input_panel_poke_stamp));
            android.app.Dialog poke = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Two picking rounds: Bob first, then Carol.
            for (String pick : new String[]{bob.account.accid, carol}) {
                // Each press starts the member picker for a result.
                poke.findViewById(R.id.rlt_send_poke_mult).performClick();
                com.jalrino.talk.ui.cxim.bean.MentionMemberEntity picked = new com.jalrino.talk.ui.cxim.bean.MentionMemberEntity();
                picked.setAccount(new java.util.ArrayList<>(java.util.Collections.singletonList(pick)));
                // The picker's answer is built by hand: a MentionMemberEntity listing one account,
                // under the RESULT_DATA extra, delivered against the intent the screen just
                // started.
                shadowOf(screen).receiveResult(chat.startedForResult(screen).intent, Activity.RESULT_OK,
                        new Intent().putExtra("RESULT_DATA", picked));
            }
            poke.findViewById(R.id.text_confirm).performClick();
            // Content type 15 is the poke message in the group.
            JsonObject got = chat.eventually("the poke in the group", () -> bob.find(gid, m -> m.get("contentType").getAsInt() == 15));
            // Only Carol is mentioned: after the first round the pick is [Bob], after the second
            // it is [Carol], and the message must not carry both.
            assertEquals("[\"" + carol + "\"]", JsonParser.parseString(got.get("content").getAsString())
                    .getAsJsonObject().get("mentionedTarget").toString());
        }
    }

    /** The rows another user sends show their texts: name card, guess, location, share card, broadcast notice. */
    @Test
    public void receivedCardRowsShowTheirTexts() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            // Carol's account gives the name card a real accid to point to.
            com.jalrino.talk.testing.StandInAccount carol = com.jalrino.talk.testing.StandInAccount.smsLogin(chat.standIn, "13900000425", "Carol");
            // Content types used here, in order: 16 name card, 14 guess, 4 location, 17 share
            // card, 19 notice, each with the JSON fields its row reads.
            bob.send(0, chat.me, 16, "{\"id\":\"" + carol.accid + "\",\"avatar\":\"\",\"displayName\":\"Carol\"}");
            bob.send(0, chat.me, 14, "{\"value\":2}");
            bob.send(0, chat.me, 4, "{\"poi\":\"Old Harbour\",\"address\":\"1 Quay Road\",\"bitmap\":\"\"}");
            bob.send(0, chat.me, 17, "{\"cx_title\":\"Tide tables\",\"cx_content\":\"This week's tides\",\"cx_app_name\":\"Harbour news\","
                    + "\"cx_page_url\":\"https://news.example/tides\"}");
            bob.send(0, chat.me, 19, "{\"title\":\"Notice\",\"time\":\"09:00\",\"content\":\"The quay closes at noon\"}");
            // The chat is opened only after all five messages were sent, so they arrive as already
            // delivered messages.
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            RecyclerView list = screen.findViewById(R.id.msgRecyclerView);
            // Each expected text gets its own wait. The notice's title and time are sent but not
            // checked.
            for (String text : new String[]{"Carol", "Old Harbour", "1 Quay Road", "Tide tables", "This week's tides", "The quay closes at noon"}) {
                chat.eventually(text + " on its row", () -> ChatTestSupport.rowWithText(list, text));
            }
            // The guess row shows a hand picture, not text, so it is checked by its image view and
            // a drawable being set.
            android.widget.ImageView hand = chat.eventually("the guess row", () -> screen.findViewById(R.id.message_rock_paper_scissors_body));
            assertNotNull(hand.getDrawable());
        }
    }

    /** The voice-call action reaches the call service stand-in, which says calls are unavailable. */
    @Test
    public void audioCallActionReachesTheCallService() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            // RECORD_AUDIO is granted before the tap, so the call action can go past the
            // permission step.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            ChatTestSupport.tapAction(screen, screen.getString(R.string.input_panel_audio_call));
            // The toast is read right after the tap with no wait.
            assertEquals("语音通话暂不可用", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /** Recall from the long-press menu takes the message back on the server and shows the recalled row. */
    @Test
    public void longPressRecallTakesTheMessageBack() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            // A guess is sent because it goes out with one tap and needs no typing.
            ChatTestSupport.tapAction(screen, screen.getString(R.string.input_panel_guess));
            JsonObject sent = chat.eventually("the guess on the server for Bob", () ->
                    bob.find(chat.me, m -> m.get("contentType").getAsInt() == 14));
            RecyclerView list = screen.findViewById(R.id.msgRecyclerView);
            // The row is taken once the last stored message to Bob has status 1 and the list has
            // rows; the newest row is the last child.
            android.view.View row = chat.eventually("the sent guess row", () -> {
                com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean m = ChatTestSupport.lastMessage(bob.account.accid);
                return m != null && m.getStatus() == 1 && list.getChildCount() > 0
                        ? list.getChildAt(list.getChildCount() - 1).findViewById(R.id.contentFrameLayout) : null;
            });
            // Picks the recall entry from the long-press menu by its label string.
            ChatTestSupport.longPressAndChoose(row, screen.getString(R.string.withdrawn_msg));

            long msgId = sent.get("msgId").getAsLong();
            // On the server the same msgId now has content type 0, the type the tests also use to
            // send a recall notice.
            chat.eventually("the recall on the server for Bob", () -> bob.find(chat.me, m ->
                    m.get("msgId").getAsLong() == msgId && m.get("contentType").getAsInt() == 0));
            // The app user's own recalled message shows as a notice row with fixed wording.
            chat.eventually("the recalled row", () -> ChatTestSupport.rowWithText(list, "你撤回了一条消息"));
        }
    }

    /** A message the peer recalls turns into the recalled-message row on the open screen. */
    @Test
    public void peersRecallShowsAsARecalledRow() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            String oops = "wrong chat " + System.nanoTime();
            bob.send(0, chat.me, 1, oops);
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            RecyclerView list = screen.findViewById(R.id.msgRecyclerView);
            chat.eventually("Bob's row", () -> ChatTestSupport.rowWithText(list, oops));
            long msgId = bob.find(chat.me, m -> oops.equals(m.get("content").getAsString())).get("msgId").getAsLong();
            // Same recall body as in ConversationRulesTest: content type 0 with a JSON code, the
            // msgId and Bob's accid.
            bob.send(0, chat.me, 0, "{\"code\":80,\"msgId\":" + msgId + ",\"from\":\"" + bob.account.accid + "\"}");
            chat.eventually("the recalled row", () -> ChatTestSupport.rowWithText(list, "对方撤回了一条消息"));
            // The original text's row is gone, not just joined by the notice.
            assertEquals(null, ChatTestSupport.rowWithText(list, oops));
        }
    }

    /** A contact card handed to the open chat by a new intent is offered, and once confirmed reaches the peer. */
    @Test
    public void cardOnANewIntentIsOfferedAndSent() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob"); ImPeer carol = chat.peer("Carol")) {
            // The same extras are used to launch the chat with Bob: target accid, convType 0 and
            // fromTargetMid.
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                    .putExtra("target", bob.account.accid).putExtra("convType", 0).putExtra("fromTargetMid", 0);
            org.robolectric.android.controller.ActivityController<ConversationActivity> screen =
                    Robolectric.buildActivity(ConversationActivity.class, open).setup();
            // Delivers a second intent to the running screen. It is a copy of the first with a
            // cardId extra naming Carol.
            screen.newIntent(new Intent(open).putExtra("cardId", carol.account.accid));
            // Runs the main looper's pending work, so anything the new intent posted, such as the
            // offer dialog, is shown before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue("the card offered", offer instanceof androidx.appcompat.app.AlertDialog && offer.isShowing());
            ((androidx.appcompat.app.AlertDialog) offer).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Content type 16 is the name card; its content has to carry Carol's accid.
            chat.eventually("Carol's card on the server for Bob", () -> bob.find(chat.me, m ->
                    m.get("contentType").getAsInt() == 16 && m.get("content").getAsString().contains(carol.account.accid)));
        }
    }

    /** A chat opened read-only from a search result, then opened from the conversation list, gets its composer and settings entry. */
    @Test
    public void chatFromTheListAfterASearchResultCanBeWrittenIn() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            bob.send(0, chat.me, 1, "found me");
            // getMid() gives the stored message's local mid, which the search-result launch below
            // jumps to.
            long mid = chat.eventually("Bob's text", () -> chat.storedText(bob.account.accid, "found me")).getMid();
            // The plain launch intent; the two launches below are built as copies of it, so their
            // other extras match.
            Intent plain = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                    .putExtra("target", bob.account.accid).putExtra("convType", 0).putExtra("fromTargetMid", 0L);
            // First launch as from a search result: fromTargetMid points at the stored message and
            // fromSearch is true.
            org.robolectric.android.controller.ActivityController<ConversationActivity> screen = Robolectric.buildActivity(
                    ConversationActivity.class, new Intent(plain).putExtra("fromTargetMid", mid).putExtra("fromSearch", true)).setup();
            // Then a new intent without fromSearch, with fromTargetMid 0 and a nickName, as the
            // conversation list sends it.
            screen.newIntent(new Intent(plain).putExtra("nickName", "Bob"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the composer", screen.get().findViewById(R.id.inputPanelFrameLayout).isShown());
            android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) screen.get().findViewById(R.id.chat_conversation_toolbar)).getMenu();
            // Menu item id 1 is the settings entry; the pin test opens settings through the same
            // id.
            assertNotNull("the settings entry", menu.findItem(1));
        }
    }

    /** After a new intent switched the chat to Carol, a screen restored from saved state (its launch intent still Bob's) sends to Carol. */
    @Test
    public void restoredChatAfterANewIntentSendsToItsConversation() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob"); ImPeer carol = chat.peer("Carol")) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                    .putExtra("target", bob.account.accid).putExtra("convType", 0).putExtra("fromTargetMid", 0L);
            org.robolectric.android.controller.ActivityController<ConversationActivity> screen =
                    Robolectric.buildActivity(ConversationActivity.class, open).setup();
            // The new intent switches the open screen from Bob to Carol.
            screen.newIntent(new Intent(open).putExtra("target", carol.account.accid));
            shadowOf(Looper.getMainLooper()).idle();
            android.os.Bundle state = new android.os.Bundle();
            // Takes the screen through pause and stop, captures its saved state into the bundle,
            // then destroys it.
            screen.pause().stop().saveInstanceState(state).destroy();
            // The rebuild uses the original launch intent, still naming Bob, plus the saved state.
            // The send below must go to Carol, so the saved state has to win over the intent.
            ConversationActivity restored = Robolectric.buildActivity(ConversationActivity.class, open).setup(state).get();
            shadowOf(Looper.getMainLooper()).idle();
            String text = "for Carol " + System.nanoTime();
            ((EditText) restored.findViewById(R.id.editTextMessage)).setText(text);
            restored.findViewById(R.id.buttonSendMessage).performClick();
            // Searches Carol's side of the chat on the server, not Bob's.
            chat.eventually("the text on the server for Carol", () -> carol.find(chat.me, m -> text.equals(m.get("content").getAsString())));
        }
    }

    /** Forward from the long-press menu opens the chat chooser; the chosen chat, confirmed by name, gets the message. */
    @Test
    public void forwardSendsTheMessageToAnotherChat() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob"); ImPeer carol = chat.peer("Carol")) {
            // Carol's text gives the app a conversation with Carol, so she is listed in the
            // chooser.
            carol.send(0, chat.me, 1, "hi from Carol");
            chat.eventually("Carol's chat", () -> chat.storedText(carol.account.accid, "hi from Carol"));
            String text = "pass this on " + System.nanoTime();
            bob.send(0, chat.me, 1, text);
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            RecyclerView list = screen.findViewById(R.id.msgRecyclerView);
            android.view.View row = chat.eventually("Bob's row", () -> ChatTestSupport.rowWithText(list, text));
            // Picks the forward entry by its label string.
            ChatTestSupport.longPressAndChoose(row, screen.getString(R.string.forward_to_person));

            // The chooser is started with an ordinary startActivity, so Robolectric only records
            // its intent and the test builds the chooser from it.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(ChooseSessionNewActivity.class.getName(), next.getComponent().getClassName());
            ChooseSessionNewActivity chooser = Robolectric.buildActivity(ChooseSessionNewActivity.class, next).setup().get();
            RecyclerView sessions = chooser.findViewById(R.id.recyclerView);
            android.view.View carolRow = chat.eventually("Carol in the chooser", () -> ChatTestSupport.rowWithText(sessions, "Carol"));
            // ChatTestSupport.tap performs the tap on the row inside the chooser's list.
            ChatTestSupport.tap(sessions, carolRow);
            androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The confirm dialog's message opens with a first line that names Carol, before
            // anything else.
            assertTrue(((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString().startsWith("发送给：Carol\n"));
            confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            chat.eventually("the forwarded text on the server for Carol", () ->
                    carol.find(chat.me, m -> text.equals(m.get("content").getAsString())));
        }
    }

    /** Forwarding to several chats skips one where the user may not speak and still reaches the next. */
    @Test
    public void multiForwardPassesAMutedGroupAndReachesTheNextChat() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob"); ImPeer carol = chat.peer("Carol")) {
            carol.send(0, chat.me, 1, "hi from Carol");
            // Carol's stored text puts her conversation in the chooser.
            chat.eventually("Carol's chat", () -> chat.storedText(carol.account.accid, "hi from Carol"));
            JsonObject group = new JsonObject();
            group.add("members", JsonParser.parseString("[\"" + chat.me + "\"]"));
            group.addProperty("name", "Quiet room");
            // The group has the app user as its only listed member, with Bob as creator.
            String gid = bob.imsdk("createGroup", group).getAsJsonObject("result").get("gid").getAsString();
            bob.send(1, gid, 1, "quiet please");
            // The stored group text puts the group in the chooser.
            chat.eventually("the group chat", () -> chat.storedText(gid, "quiet please"));
            JsonObject mute = new JsonObject();
            mute.addProperty("gid", gid);
            // Bob mutes the whole group.
            bob.imsdk("GroupMute", mute);
            // getOrCreate with the application gives the repository instance that refreshGroup
            // fills; the callback is left empty.
            com.jalrino.talk.ui.management.ManagementRepository repository =
                    com.jalrino.talk.ui.management.ManagementRepository.getOrCreate(RuntimeEnvironment.getApplication());
            repository.refreshGroup(gid, (result, error) -> { });
            // getMuteMessage returns something other than null once the app holds the group as
            // muted for the app user.
            chat.eventually("the group muted for me", () -> repository.getMuteMessage(gid));

            String text = "pass this round " + System.nanoTime();
            bob.send(0, chat.me, 1, text);
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            RecyclerView list = screen.findViewById(R.id.msgRecyclerView);
            android.view.View row = chat.eventually("Bob's row", () -> ChatTestSupport.rowWithText(list, text));
            ChatTestSupport.longPressAndChoose(row, screen.getString(R.string.forward_to_person));
            ChooseSessionNewActivity chooser = Robolectric.buildActivity(ChooseSessionNewActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            // The first press of R.id.function lets the chooser take several chats; the second
            // press, after both rows are tapped, brings up the confirmation.
            chooser.findViewById(R.id.function).performClick();
            RecyclerView sessions = chooser.findViewById(R.id.recyclerView);
            // The muted group is picked before Carol, so forwarding meets it first and has to go
            // on past it.
            ChatTestSupport.tap(sessions, chat.eventually("the group in the chooser", () -> ChatTestSupport.rowWithText(sessions, "Quiet room")));
            ChatTestSupport.tap(sessions, chat.eventually("Carol in the chooser", () -> ChatTestSupport.rowWithText(sessions, "Carol")));
            chooser.findViewById(R.id.function).performClick();
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Only Carol's side is checked: the forward went past the muted group and still
            // reached her.
            chat.eventually("the forwarded text on the server for Carol", () ->
                    carol.find(chat.me, m -> text.equals(m.get("content").getAsString())));
        }
    }

    /** The title bar's settings entry opens the 1:1 chat settings; pinning there is saved on the server; its history search finds what was said. */
    @Test
    public void chatSettingsPinTheConversation() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            bob.send(0, chat.me, 1, "pin me");
            chat.eventually("Bob's chat", () -> chat.storedText(bob.account.accid, "pin me"));
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            // Menu item id 1 is the settings entry in the title bar.
            shadowOf(screen).clickMenuItem(1);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(ChatInfoNewImActivity.class.getName(), next.getComponent().getClassName());
            ChatInfoNewImActivity settings = Robolectric.buildActivity(ChatInfoNewImActivity.class, next).setup().get();
            // Turns the pin switch on.
            settings.findViewById(R.id.switchTop).performClick();
            // Waits for the success toast, which comes after the server accepted the pin.
            chat.eventually("the pin confirmed", () ->
                    "会话置顶设置成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null);
            // The pin is stored on the device as well: the local conversation's isTop is 1.
            assertEquals(1, ChatManager.Instance().getConversation(bob.account.accid).getIsTop());
            // The chat-history search entry starts the search screen with an ordinary
            // startActivity, so it is built from the recorded intent.
            settings.findViewById(R.id.layoutSearchChatHistory).performClick();
            SearchMessageNewImActivity search = Robolectric.buildActivity(SearchMessageNewImActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            ((EditText) search.findViewById(R.id.edt_search)).setText("pin");
            // The test expects exactly one match for "pin": the "pin me" text sent at the start.
            search.findViewById(R.id.btnSearch).performClick();
            assertEquals(1, ((RecyclerView) search.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        }
    }

    /** Holding the record button records a voice clip that is sent on release. */
    @Test
    public void heldRecordButtonSendsAVoiceMessage() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            // Switches the input panel to voice input, so the record button is in place.
            screen.findViewById(R.id.buttonAudioMessage).performClick();
            android.view.View record = screen.findViewById(R.id.audioRecord);
            // One start time serves both touch events, so the press and the release share the same
            // downTime and form one gesture.
            long t = android.os.SystemClock.uptimeMillis();
            record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            // No microphone here: the clip the recorder would write goes into its output file by hand.
            Object panel = org.robolectric.util.ReflectionHelpers.getField(screen.findViewById(R.id.inputPanelFrameLayout), "audioRecorderPanel");
            Object output = org.robolectric.util.ReflectionHelpers.getField(panel, "audioFile");
            File clip = new File((String) org.robolectric.util.ReflectionHelpers.getField(output, "value"));
            // 2048 bytes from a Random seeded with 7, so the clip is the same on every run and its
            // length can be checked after upload.
            byte[] voice = new byte[2048];
            new java.util.Random(7).nextBytes(voice);
            java.nio.file.Files.write(clip.toPath(), voice);
            // The press is held 1200 ms by the system clock and by the main looper's clock, so
            // both see the same hold length.
            Thread.sleep(1200);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
            // The release is timed 1200 ms after the press, matching the wait above.
            record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1200, android.view.MotionEvent.ACTION_UP, 5, 5, 0));

            // Content type 2 is the voice message.
            JsonObject got = chat.eventually("the voice message on the server for Bob", () ->
                    bob.find(chat.me, m -> m.get("contentType").getAsInt() == 2));
            JsonObject audio = JsonParser.parseString(got.get("content").getAsString()).getAsJsonObject();
            // The downloaded clip is exactly the 2048 bytes written into the recorder's file.
            assertEquals(2048, ChatTestSupport.fetch(audio.get("remotePath").getAsString()).length);
        }
    }

    /** Bob sends me an 8x6 picture; opens our 1:1 chat. */
    private static ConversationActivity chatWithReceivedPhoto(ChatTestSupport chat, ImPeer bob, String name) throws Exception {
        // Bob uploads the PNG first; the returned address is used below for both the picture and
        // its thumbnail.
        String url = bob.upload(ChatTestSupport.pngFile(RuntimeEnvironment.getApplication(), name));
        // Content type 3 with the picture's width and height in the body, 8 by 6 to match the
        // file.
        bob.send(0, chat.me, 3, "{\"remotePath\":\"" + url + "\",\"thumbUrl\":\"" + url + "\",\"width\":8,\"height\":6}");
        return chat.openChat(bob.account.accid, 0, "Bob");
    }

    /** Tapping a received photo opens the media viewer on it. */
    @Test
    public void tappedPhotoOpensTheMediaViewer() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            ConversationActivity screen = chatWithReceivedPhoto(chat, bob, "view.png");
            RecyclerView list = screen.findViewById(R.id.msgRecyclerView);
            // The newest row is the received photo, so its bubble is the last child's
            // contentFrameLayout.
            android.view.View photo = chat.eventually("the photo row", () -> list.getChildCount() == 0 ? null
                    : list.getChildAt(list.getChildCount() - 1).findViewById(R.id.contentFrameLayout));
            photo.performClick();
            // getNextStartedActivity answers null until the tap has started an activity, so it
            // serves as its own wait.
            Intent next = chat.eventually("the viewer started", () -> shadowOf(screen).getNextStartedActivity());
            assertEquals(MMPreviewActivity.class.getName(), next.getComponent().getClassName());
            // Builds the viewer from the recorded intent.
            MMPreviewActivity viewer = Robolectric.buildActivity(MMPreviewActivity.class, next).setup().get();
            // The viewer's photo page exists once its view with id photoView is in place.
            android.view.View page = chat.eventually("the photo page", () -> viewer.findViewById(R.id.photoView));
            assertTrue(page.isShown());
        }
    }

    /** A group invitation card from the peer is tapped and the join request is confirmed; the user is in the group. */
    @Test
    public void invitationCardJoinsTheGroup() throws Exception {
        ChatTestSupport chat = ChatTestSupport.signIn();
        try (ImPeer bob = chat.peer("Bob")) {
            JsonObject params = new JsonObject();
            params.addProperty("name", "Hikers");
            // An empty members list leaves Bob as the only member, which matches member_total 1 in
            // the card.
            params.add("members", new com.google.gson.JsonArray());
            String gid = bob.imsdk("createGroup", params).getAsJsonObject("result").get("gid").getAsString();
            // Content type 9 carries the invitation card: card_type 1, the group's gid and name,
            // and the inviter's name and accid.
            bob.send(0, chat.me, 9, "{\"card_type\":1,\"gid\":\"" + gid + "\",\"group_name\":\"Hikers\",\"name\":\"Bob\",\"mid\":\""
                    + bob.account.accid + "\",\"portrait\":\"\",\"description\":\"\",\"member_total\":1,\"invite_type\":0}");
            ConversationActivity screen = chat.openChat(bob.account.accid, 0, "Bob");
            RecyclerView list = screen.findViewById(R.id.msgRecyclerView);
            // The card's tappable part is found by contentLayout, not the contentFrameLayout used
            // for other bubbles.
            android.view.View card = chat.eventually("the invitation row", () -> list.getChildCount() == 0 ? null
                    : list.getChildAt(list.getChildCount() - 1).findViewById(R.id.contentLayout));
            card.performClick();
            // The join sheet is a child fragment tagged "invite-apply" inside the screen's
            // "conversation_fragment"; the supplier answers null until the sheet and its view
            // exist.
            android.view.View submit = chat.eventually("the join sheet", () -> {
                androidx.fragment.app.Fragment sheet = screen.getSupportFragmentManager()
                        .findFragmentByTag("conversation_fragment").getChildFragmentManager().findFragmentByTag("invite-apply");
                return sheet == null || sheet.getView() == null ? null : sheet.getView().findViewById(R.id.invitation_submit);
            });
            submit.performClick();
            JsonObject gidParam = new JsonObject();
            gidParam.addProperty("gid", gid);
            // The wait ends when the group's member list, read through Bob's SDK call, contains
            // the app user's accid.
            chat.eventually("the user among the group's members", () ->
                    bob.imsdk("getGroupMemberList", gidParam).toString().contains(chat.me) ? Boolean.TRUE : null);
        }
    }
}
