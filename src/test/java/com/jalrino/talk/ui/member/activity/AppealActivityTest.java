/*
 * Robolectric test of the appeal path for a cancelled account. A StandIn account is created with a
 * password and then cancelled. The app is launched, and a password login brings up a dialog whose
 * positive button opens AppealActivity. The video step is fed by Recorder, a ContentProvider
 * registered under recorder.videos whose one row points at a temp file, and its content URI is
 * handed back as the capture result. The appeal status the server then reports confirms the appeal
 * went in.
 */
package com.jalrino.talk.ui.member.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.Screens;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** A cancelled account's login offers an appeal; the appeal goes in with a video and a friend count. */
@RunWith(RobolectricTestRunner.class)
public class AppealActivityTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    /** The camera app: it hands back a content URI whose row names the recorded file. */
    public static class Recorder extends ContentProvider {
        /**
         * Static so the provider can reach the file the test wrote; it must be set before the
         * capture result is delivered, because query reads its path.
         */
        static File recording;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns one row with an _ID and a DATA column whatever the URI or arguments; DATA holds
         * the path of the recorded file.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA});
            c.addRow(new Object[]{1, recording.getPath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports video/mp4, so the result is typed as a video.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void aCancelledAccountAppealsWithARecordedVideo() throws Exception {
        StandInAccount sam = StandInAccount.smsLogin(standIn, "13720000001", "Sam");
        // The password is set before the account is cancelled, so the password login can reach the
        // cancelled-account answer.
        StandInAccount.setPassword(standIn, "13720000001", "pass-123");
        sam.cancel(standIn);

        Activity sms = Screens.launch();
        Screens.agree();
        // The tv_account_login link switches from the SMS screen to the password login; consent is
        // given again there.
        sms.findViewById(R.id.tv_account_login).performClick();
        Activity login = Screens.next(sms);
        Screens.agree();
        ((EditText) login.findViewById(R.id.ed_phone)).setText("13720000001");
        ((EditText) login.findViewById(R.id.ed_password)).setText("pass-123");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.bt_login).performClick();
        // 21408: the account was cancelled; the dialog offers an appeal.
        AppLogin.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity appeal = Screens.next(login);
        assertEquals(AppealActivity.class, appeal.getClass());

        ((RadioButton) appeal.findViewById(R.id.rab_friend_amount_two)).setChecked(true);
        // Both permissions are granted before the tap, so the tap can go on to start the capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        appeal.findViewById(R.id.frl_appeal_add_photo).performClick();
        // settle lets the tap's work run before the test reads the started activity.
        AppLogin.settle();
        Intent capture = shadowOf(appeal).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The file is written with 4096 bytes so the appeal has a non-empty video to send.
        Recorder.recording = File.createTempFile("appeal", ".mp4");
        Files.write(Recorder.recording.toPath(), new byte[4096]);
        // The provider is registered under the authority that the returned content URI names, so
        // the app's query reaches Recorder.
        Robolectric.setupContentProvider(Recorder.class, "recorder.videos");
        shadowOf(appeal).receiveResult(capture, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://recorder.videos/1")));

        appeal.findViewById(R.id.btn_appeal_commit).performClick();
        // The appeal screen finishing marks the commit as done before the server is asked.
        AppLogin.waitUntil(appeal::isFinishing);
        // The server now holds the appeal: a second one is not taken.
        assertTrue(StandInAccount.post(standIn, "backcxuser/userAppealStatus", "login_account=13720000001")
                .get("msg").getAsString().contains("under review"));
    }
}
