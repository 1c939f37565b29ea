package com.jalrino.talk.ui.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.ChatTestSupport;
import com.jalrino.talk.testing.ImPeer;
import com.jalrino.talk.testing.Screens;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.personal.activity.AboutActivity;
import com.jalrino.talk.ui.personal.activity.FeedbackActivity;
import com.jalrino.talk.ui.personal.activity.GlobalActivity;
import com.jalrino.talk.ui.personal.activity.SettingActivity;
import com.jalrino.talk.ui.personal.managers.ApkDownloadService;
import com.jalrino.talk.ui.personal.managers.ApkDownloadState;
import com.jalrino.talk.ui.team.activity.ComplaintStatusActivity;
import com.jalrino.talk.ui.team.activity.FeedBackChooseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** About and app update, feedback, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GeneralTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    /** General settings open the user agreement and clear all chats; a newer release is offered in About and downloaded. */
    @Test
    public void newerReleaseIsDownloaded() throws Exception {
        byte[] apk = "PK\u0003\u0004 talk 1.0.15".getBytes("UTF-8");
        HttpURLConnection put = (HttpURLConnection) new URL(standIn.http
                + "/cos/chat-bucket/releases/222/1.0.15/talk-1.0.15.apk").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(apk);
        }
        assertEquals(200, put.getResponseCode());
        MainActivity main = MeTab.signInAndOpenMe(standIn, "13900005801");
        MeTab.tap(main, "设置");
        SettingActivity settings = MeTab.next(main, SettingActivity.class);
        settings.findViewById(R.id.cl_currency).performClick();
        GlobalActivity global = MeTab.next(settings, GlobalActivity.class);
        MeTab.tap(global, "用户协议");
        assertEquals("https://app.example/EULA.html", shadowOf(global).getNextStartedActivity().getStringExtra("url"));
        // a chat, then 清空聊天记录: it is gone from the phone
        try (ImPeer ann = ImPeer.connect(standIn, StandInAccount.smsLogin(standIn, "13900005802", "Ann"))) {
            ann.send(0, AppPrefs.getAccount(), 1, "hello before the clear");
            Screens.waitWithClock(() -> ChatTestSupport.lastMessage(ann.account.accid) != null);
            MeTab.tap(global, "清空聊天记录");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.waitWithClock(() -> ChatTestSupport.lastMessage(ann.account.accid) == null);
        }
        global.findViewById(R.id.rel_about_mina).performClick();
        AboutActivity about = MeTab.next(global, AboutActivity.class);
        about.findViewById(R.id.about_check_update).performClick();
        AppLogin.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_confirm).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ApkDownloadService.class, service).create().startCommand(0, 1);
        AppLogin.waitUntil(() -> ApkDownloadState.getInstance().getState().status == ApkDownloadState.Status.COMPLETE);
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(ApkDownloadState.getInstance().getState().path)));
    }

    /** Feedback from the Me tab is accepted by the server and the status screen opens. */
    @Test
    public void feedbackIsSubmitted() throws Exception {
        MainActivity main = MeTab.signInAndOpenMe(standIn, "13900006101");
        MeTab.tap(main, "意见反馈");
        FeedBackChooseActivity choose = MeTab.next(main, FeedBackChooseActivity.class);
        MeTab.tap(choose, "功能建议");
        FeedbackActivity feedback = MeTab.next(choose, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.editText)).setText("Please add dark icons");
        feedback.findViewById(R.id.btnSubmit).performClick();
        MeTab.next(feedback, ComplaintStatusActivity.class);
    }
}
