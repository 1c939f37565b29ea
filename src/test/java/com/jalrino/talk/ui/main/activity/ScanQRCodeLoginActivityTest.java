package com.jalrino.talk.ui.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.zxing.activity.CaptureActivity;
import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;
import com.jalrino.talk.testing.Views;
import com.jalrino.talk.ui.api.UserPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The web page shows a login QR code; the signed-in app scans it from the main screen's
 * "+" menu (the scanner hands the code to this screen) and confirms, and the page is signed in as
 * that user; a text that no page showed is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeLoginActivityTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    private static JsonObject page(String ticket) throws Exception {
        return StandInAccount.post(standIn, "weblogin/state", "ticket=" + ticket).getAsJsonObject("resultData");
    }

    @Test
    public void confirmingAScannedWebCodeSignsThePageIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                AppLogin.signIn(standIn, "13730000001")).setup().get();
        String ticket = StandInAccount.post(standIn, "weblogin/qrcode", "")
                .getAsJsonObject("resultData").get("ticket").getAsString();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanQRCodeLoginActivity scan = scan(main, ticket);
        AppLogin.waitUntil(() -> {
            try {
                return "scanned".equals(page(ticket).get("state").getAsString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        scan.findViewById(R.id.btn_login).performClick();
        AppLogin.waitUntil(scan::isFinishing);
        assertEquals("confirmed", page(ticket).get("state").getAsString());
        assertEquals(UserPrefs.getAccount(), page(ticket).get("accid").getAsString());

        // a text that no page showed is refused, and confirming it leaves the screen open
        ScanQRCodeLoginActivity unknown = scan(main, "no-such-ticket");
        AppLogin.waitUntil(() -> "this QR code has expired, scan it again".equals(ShadowToast.getTextOfLatestToast()));
        int toasts = ShadowToast.shownToastCount();
        unknown.findViewById(R.id.btn_login).performClick();
        AppLogin.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(unknown.isFinishing());
    }

    /** "+" menu → scan; the scanner closes with the text of a code. */
    private static ScanQRCodeLoginActivity scan(MainActivity main, String text) throws Exception {
        Views.tap(main.findViewById(R.id.main_shell_add));
        Views.tap(main.findViewById(R.id.layoutCode));
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra(CaptureActivity.INTENT_EXTRA_KEY_QR_SCAN, text));
        return Views.next(main, ScanQRCodeLoginActivity.class);
    }
}
