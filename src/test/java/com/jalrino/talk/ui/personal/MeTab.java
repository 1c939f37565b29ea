/*
 * Test helper that drives the app's UI as a user would and also talks to the server directly over
 * HTTP. signInAndOpenMe logs in through AppLogin, builds the MainActivity named by the login
 * intent and taps the tab labelled 我的. tap and find locate views by exact text, walking
 * depth-first and skipping anything not visible. next waits for an activity start and builds that
 * activity. call and otherUser post forms to the /app/apis/ endpoints on the StandIn's http base.
 * tap, next and signInAndOpenMe each end with AppLogin.settle, so queued work runs before the
 * caller looks again.
 */
package com.jalrino.talk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.tablayout.CommonTabLayout;
import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.main.activity.MainActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Signs in through the login screens and walks the Me tab and the screens it opens. */
final class MeTab {
    private MeTab() {
    }

    /** Signs phone in and opens the Me tab of the MainActivity the login started. */
    static MainActivity signInAndOpenMe(StandIn standIn, String phone) throws Exception {
        Intent main = AppLogin.signIn(standIn, phone);
        assertNotNull("the login starts the main screen", main);
        // setup() runs the activity through create, start and resume, so its views exist before
        // the tab lookup below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AppLogin.settle();
        CommonTabLayout tabs = activity.findViewById(R.id.ctab_layout);
        // The tab is found by its label text, so a renamed label makes tap fail its not-null
        // assertion instead of opening some other tab.
        tap(tabs, "我的");
        return activity;
    }

    /** Taps the first visible view showing text (or the nearest clickable view around it). */
    static void tap(Activity activity, String text) throws Exception {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) throws Exception {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        // Text usually sits in a non-clickable TextView inside a clickable row, so the walk climbs
        // to the first clickable ancestor; if no ancestor is clickable, it stops at the top View,
        // whose parent is not a View, and clicks that.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppLogin.settle();
    }

    /**
     * Returns the first match in depth-first pre-order, or null; an INVISIBLE or GONE view hides
     * its whole subtree, and the text must match exactly, not merely be contained.
     */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // A RecyclerView creates row views only during layout, so it is measured 1080 px wide
            // and at most 4000 px tall, then laid out before its children are searched; rows
            // beyond that height are never created and so are never found.
            if (group instanceof RecyclerView) {
                group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
                group.layout(0, 0, 1080, group.getMeasuredHeight());
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** One plain call to the stand-in's app API (form fields unsigned), its JSON reply. */
    static JsonObject call(StandIn standIn, String call, String form) {
        try {
            // The form string is written as given, with no URL encoding, so callers pass only
            // values that need none.
            HttpURLConnection c = (HttpURLConnection) new URL(standIn.http + "/app/apis/" + call).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for an HTTP error status, and that becomes the
            // AssertionError below, so a failed call fails the test rather than returning null.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs another user in by SMS over plain HTTP and returns its session token. */
    static String otherUser(StandIn standIn, String phone) throws Exception {
        // The code is requested first, then read back with smsCode and sent to the login endpoint;
        // the token comes from resultData.cxuser.token, and a missing level throws.
        call(standIn, "msg/getVerifyNew", "phone=" + phone + "&busitype=1");
        JsonObject reply = call(standIn, "user/codeLoginIM", "phone=" + phone + "&message=" + standIn.smsCode(phone));
        return reply.getAsJsonObject("resultData").getAsJsonObject("cxuser").get("token").getAsString();
    }

    /** The activity from started next (or, failing that, by the application), built and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Polls for up to 600 rounds, each idling the main looper and sleeping 50 ms, about 30
        // seconds in all, until either queue holds a start; peek leaves the intent queued for the
        // get calls below.
        for (int i = 0; i < 600 && shadowOf(from).peekNextStartedActivity() == null
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The activity's own queue is read before the application's, so a start made by the
        // activity wins when both queues hold one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(type.getSimpleName() + " did not open; last toast: " + ShadowToast.getTextOfLatestToast(), intent);
        // The started intent must name exactly type, so a different screen opening fails here
        // instead of being skipped over.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppLogin.settle();
        return activity;
    }
}
