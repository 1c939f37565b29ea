/*
 * Robolectric tests of work the app does beyond one screen: session heartbeats and the forced
 * sign-out when a session ends, avatar uploads, and crash reports shown on the About screen. One
 * StandIn is started before the class and shared by every test, and the first two tests sign in
 * through AppLogin before driving the app. Results arrive on the app's own threads, so the tests
 * poll with AppLogin.waitUntil, which idles the main looper between checks. The texts helper
 * flattens a dialog's view tree into one string for the crash assertion.
 */
package com.jalrino.talk.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrino.talk.R;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;
import com.jalrino.talk.testing.StandInHttp;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.SessionKeepAlive;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;
import com.jalrino.talk.ui.personal.activity.AboutActivity;
import com.jalrino.talk.utils.CrashDiagnostics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Session heartbeats (and the sign-out when the session ended), uploads to the object store, crash diagnostics. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Shared by all tests of the class; set once in startServers before any test runs.
     */
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    @Test
    public void comingToTheForegroundSendsAHeartbeatThatKeepsTheSessionActive() throws Exception {
        Intent started = AppLogin.signIn(standIn, "13800008801");
        SessionKeepAlive keepAlive = SessionKeepAlive.getInstance();
        // Cleared so that the wait below passes only on a heartbeat made after the screen opens,
        // not on one left over from the sign-in.
        keepAlive.status.setValue(null);
        // Any screen coming to the front sends a heartbeat (AppApplication's lifecycle callbacks).
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        AppLogin.waitUntil(() -> keepAlive.status.getValue() != null);
        assertEquals("ACTIVE", keepAlive.status.getValue().state);
        assertEquals(UserPrefs.getAccount(), keepAlive.status.getValue().userId);

        // The same account signs in on another phone; a later heartbeat finds the session ended and
        // the app signs out to the login screen, which says why.
        StandInAccount.smsLogin(standIn, "13800008801", "elsewhere");
        // Moves the main looper's clock ten minutes ahead so timed work queued there, such as a
        // later heartbeat, runs now; the wait that follows lets its HTTP answer come back.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        AppLogin.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Setting up the started screen is what shows its dialog, which the last assertion reads.
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // On sign-out the main screen finishes itself and the stored account is emptied.
        assertTrue(main.isFinishing());
        assertTrue(android.text.TextUtils.isEmpty(UserPrefs.getAccount()));
        assertEquals("登录状态已失效，请重新登录", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void anAvatarUploadLandsInTheObjectStore() throws Exception {
        AppLogin.signIn(standIn, "13800008901");
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "avatar89.jpg");
        byte[] bytes = "jpeg bytes of an avatar".getBytes("UTF-8");
        Files.write(photo.toPath(), bytes);

        // Both callbacks write into this one holder, so the wait ends on success or failure alike.
        AtomicReference<String> uploaded = new AtomicReference<>();
        CosUploader.uploadAsync(CosUploader.Scene.AVATAR, photo.getPath(), new CosUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                uploaded.set(url);
            }

            @Override
            public void onFailure(String error) {
                // A failure message lands where a URL is expected, and the assertion below then
                // fails with that message as its text.
                uploaded.set(error);
            }
        });
        AppLogin.waitUntil(() -> uploaded.get() != null);
        String url = uploaded.get();
        assertTrue(url, url.contains("userAvatars/"));
        // Reads the uploaded object back with a plain GET and compares it byte for byte with what
        // was written.
        assertArrayEquals(bytes, StandInHttp.call("GET", url, null, null, null));
    }

    @Test
    public void aRecordedCrashShowsInTheAboutPageDiagnostics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What the app's uncaught-exception handler records before the process ends.
        CrashDiagnostics.recordFatalReport(app, Thread.currentThread(),
                new IllegalStateException("conversation list lost its adapter"));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The click opens the diagnostics dialog, which the next line takes as the latest dialog.
        about.findViewById(R.id.about_diagnostics).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        String text = texts(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains("IllegalStateException") && text.contains("conversation list lost its adapter"));
    }

    /**
     * Walks the tree depth first: a TextView gives its text plus a newline, a ViewGroup the texts
     * of its children in order, and any other view an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
