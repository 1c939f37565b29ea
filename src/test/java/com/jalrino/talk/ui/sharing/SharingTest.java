/*
 * Robolectric tests of the sharing paths: a share link opened from outside the app, the same link
 * read by the QR scanner, a chat image sent to the system share sheet, and the items in the share
 * dialog. Each link carries a p parameter made by InnerAES.encrypt from a JSON object holding the
 * sharer's accid. Both link tests end by checking that the user card opens for that accid.
 */
package com.jalrino.talk.ui.sharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.utils.InnerAES;
import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.ScreenText;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;
import com.jalrino.talk.testing.StandInHttp;
import com.jalrino.talk.testing.Views;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.main.activity.SplashActivity;
import com.jalrino.talk.ui.team.activity.UserDataActivity;
import com.jalrino.talk.widget.ShareDialog;
import com.selbelia.mpImSdk.Remote.ChatManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The share-link deep link opens the sharer's card; a message is shared out; the share sheet's items. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    @Test
    public void aShareLinkOpensTheSharersCardAfterTheSplash() throws Exception {
        StandInAccount sharer = StandInAccount.smsLogin(standIn, "13800007701", "分享名片的人");
        AppLogin.signIn(standIn, "13800007702");
        Application app = RuntimeEnvironment.getApplication();
        // The payload names the sharer by accid, and the card must show that accid as its account
        // extra.
        String p = InnerAES.encrypt("{\"id\":\"" + sharer.accid + "\",\"tag\":\"0\"}", "your-16-char-key", "UTF-8");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lumoapp://talk.lumo.example/open?p=" + p));
        // The system hands the link to the activity whose intent filter takes it.
        link.setComponent(null);
        link.setPackage(app.getPackageName());
        String handler = app.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(SplashActivity.class.getName(), handler);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Advancing the main looper by one second lets delayed splash work run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A pre-draw pass is dispatched by hand so listeners registered on the view tree run and
        // the splash can move on.
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        ShadowLooper.idleMainLooper();
        Intent main = ScreenText.started(splash, MainActivity.class);

        // MainActivity is built from the intent the splash started.
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class, main).setup();
        // The card opens once the IM session is up (the chat user id is known).
        AppLogin.waitUntil(() -> !TextUtils.isEmpty(ChatManager.Instance().getUserId()));
        // Pausing and resuming runs the resume path again now that the IM session is up, which is
        // when the card opens.
        shell.pause().resume();
        Intent card = ScreenText.started(shell.get(), UserDataActivity.class);
        assertNotNull("the card opens", card);
        assertEquals(sharer.accid, card.getStringExtra("account"));
    }

    @Test
    public void aScannedShareLinkOpensTheSharersCard() throws Exception {
        StandInAccount sharer = StandInAccount.smsLogin(standIn, "13800007703", "扫码名片的人");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                AppLogin.signIn(standIn, "13800007704")).setup().get();
        AppLogin.waitUntil(() -> !TextUtils.isEmpty(ChatManager.Instance().getUserId()));
        String p = InnerAES.encrypt("{\"id\":\"" + sharer.accid + "\",\"tag\":\"0\"}", "your-16-char-key", "UTF-8");
        // Camera permission is granted up front so the scan entry can start the scanner for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.main_shell_add).performClick();
        Views.tap(main.findViewById(R.id.layoutCode));
        // The scanner itself never runs; the test hands MainActivity a result carrying the link as
        // the scanned text.
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent()
                .putExtra(CaptureActivity.INTENT_EXTRA_KEY_QR_SCAN, "lumoapp://talk.lumo.example/open?p=" + p));
        AppLogin.settle();
        Intent card = ScreenText.started(main, UserDataActivity.class);
        assertEquals(sharer.accid, card.getStringExtra("account"));
    }

    @Test
    public void theMessageMenuSharesAnImageThroughTheSystemShareSheet() throws Exception {
        // These bytes are uploaded and later compared byte for byte with the shared file.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        String remote = standIn.http + "/cos/chat-bucket/share79/photo.png";
        StandInHttp.call("PUT", remote, null, "image/png", image);

        Activity chat = Robolectric.setupActivity(Activity.class);
        // Each getNextStartedActivity call removes one queued start, so this empty loop drains
        // starts made before the share and the wait below sees only the chooser.
        while (shadowOf(chat).getNextStartedActivity() != null) {
            // screens started before this one
        }
        // "分享到其他应用" on an image message (content type 3).
        ShareHelper.shareMessage(chat, 3, "{\"remotePath\":\"" + remote + "\"}", false);
        AppLogin.waitUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is served under the app's own FileProvider authority, the package name plus
        // .fileProvider.
        assertEquals(chat.getPackageName() + ".fileProvider", stream.getAuthority());
        // The provider's file: the downloaded copy in the app's share cache.
        File shared = null;
        // Each subdirectory of external_share is taken in turn, and the last one listed is the one
        // compared.
        for (File dir : new File(chat.getCacheDir(), "external_share").listFiles()) {
            shared = new File(dir, "photo.png");
        }
        assertTrue(stream.getPath().endsWith("/photo.png"));
        // Equal bytes show that the file handed out is the downloaded copy of the upload.
        assertArrayEquals(image, Files.readAllBytes(shared.toPath()));
    }

    @Test
    public void theShareSheetShowsItsShareItems() {
        Activity page = Robolectric.setupActivity(Activity.class);
        // The dialog is only constructed here; after idling the looper the latest dialog is read,
        // so construction alone must put it on screen.
        new ShareDialog(page, "帖子", "https://h5.example/a", "内容", "");
        ShadowLooper.idleMainLooper();
        String texts = Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The four labels must appear adjacent and in this order in the collected text.
        assertTrue(texts, texts.contains("[QQ好友][QQ空间][复制链接][举报]"));
    }
}
