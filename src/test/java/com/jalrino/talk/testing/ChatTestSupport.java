package com.jalrino.talk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Mqtt.InterFace.ConnectionStatusListener;
import com.selbelia.mpImSdk.Remote.ChatManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A signed-in app user for the chat tests, second users (ImPeer) and waiting for what the app does
 * on its own threads while Robolectric's main looper is moved on.
 */
public final class ChatTestSupport {
    private static int users;
    private static boolean listening;
    private static volatile boolean connected;
    /** Registered once: ChatManager walks its listener list on the MQTT thread. */
    private static final ConnectionStatusListener CONNECTED = new ConnectionStatusListener() {
        @Override
        public void onConnectSuccess() {
            connected = true;
        }

        @Override
        public void onConnectFail() {
        }

        @Override
        public void ConnectionStatusChanged(int status, String reason) {
        }
    };
    public final StandIn standIn;
    /** The signed-in app user's IM id. */
    public final String me;

    private ChatTestSupport(StandIn standIn, String me) {
        this.standIn = standIn;
        this.me = me;
    }

    private static String nextPhone() {
        users++;
        return "1396" + String.format("%03d", (int) (ProcessHandle.current().pid() % 1000)) + String.format("%04d", users);
    }

    /**
     * Signs a new user in through the app's login screens (AppLogin) and opens the main screen it
     * leads to, which connects the user to the IM server.
     */
    public static ChatTestSupport signIn() throws Exception {
        StandIn standIn = StandIn.start();
        Intent main = AppLogin.signIn(standIn, nextPhone());
        if (!listening) {
            // ChatManager is one per sandbox; its listener list is walked on the MQTT thread.
            ChatManager.Instance().setConnectionStatusListener(CONNECTED);
            listening = true;
        }
        connected = false;
        Robolectric.buildActivity(loadClass(main), main).setup();
        ChatTestSupport session = new ChatTestSupport(standIn, AppPrefs.getAccount());
        session.eventually("the IM connection", () ->
                connected && session.me.equals(ChatManager.Instance().getUserId()) ? Boolean.TRUE : null);
        // The SDK asks for its offline sync 1 s after connecting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return session;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> loadClass(Intent intent) throws Exception {
        return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** A second user, signed in by SMS and connected to the broker on its own. */
    public ImPeer peer(String name) throws Exception {
        return ImPeer.connect(standIn, StandInAccount.smsLogin(standIn, nextPhone(), name));
    }

    /** Opens the chat the way the conversation list does (ConvListAdapter.openConversation). */
    public ConversationActivity openChat(String target, int convType, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        intent.putExtra("target", target);
        intent.putExtra("convType", convType);
        intent.putExtra("fromTargetMid", 0L);
        intent.putExtra("nickName", title);
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the input panel's actions grid unless it is open and taps the action with the given title. */
    public static void tapAction(ConversationActivity screen, String title) {
        View grid = screen.findViewById(com.jalrino.talk.R.id.actionsLayout);
        if (grid == null || !grid.isShown()) {
            screen.findViewById(com.jalrino.talk.R.id.buttonMoreFuntionInText).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            grid = screen.findViewById(com.jalrino.talk.R.id.actionsLayout);
        }
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        grid.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (found.isEmpty()) {
            throw new AssertionError("no action " + title);
        }
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses view and picks the item with the given title from the action menu it opens. */
    public static void longPressAndChoose(View view, String title) {
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no action menu after the long press");
        }
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        popup.getContentView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (found.isEmpty()) {
            throw new AssertionError("the action menu has no " + title);
        }
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of list that holds view, as a finger would (down and up at its centre). */
    public static void tap(android.view.ViewGroup list, View view) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the screen started for a result (a picker), after the app's work ran. */
    public org.robolectric.shadows.ShadowActivity.IntentForResult startedForResult(android.app.Activity screen) throws Exception {
        return eventually("a picker started for a result", () -> shadowOf(screen).getNextStartedActivityForResult());
    }

    /** A small real PNG file in the app's cache. */
    public static java.io.File pngFile(android.content.Context context, String name) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.File file = new java.io.File(context.getCacheDir(), name);
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /** The bytes served at url (an upload on the stand-in's object store). */
    public static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The newest stored message of the conversation, or null. */
    public static QueryMessageBean lastMessage(String conv) {
        QueryMessageBean last = null;
        for (QueryMessageBean m : ChatManager.Instance().getHistoryMessages(conv, 0, 50)) {
            if (last == null || m.getMid() > last.getMid()) {
                last = m;
            }
        }
        return last;
    }

    /** The stored message of the conversation whose text contains the given text, or null. */
    public QueryMessageBean storedText(String conv, String text) {
        for (QueryMessageBean m : ChatManager.Instance().getHistoryMessages(conv, 0, 50)) {
            if (m.getContent() != null && m.getContent().contains(text)) {
                return m;
            }
        }
        return null;
    }

    /** The shown view under root whose text contains the given text, or null. */
    public static View rowWithText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = rowWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Polls until probe gives a value, moving the main looper's clock on as real time goes. */
    public <T> T eventually(String what, Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = probe.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + " (last toast: "
                + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
    }
}
