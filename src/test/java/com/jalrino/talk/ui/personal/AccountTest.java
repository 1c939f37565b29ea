/*
 * Exercises the account screens under privacy and security: changing the password, changing the
 * phone number and deleting the account. Each test signs in a fresh phone number through MeTab and
 * walks Me, settings and privacy; the phone-number test instead builds CheckMobileActivity
 * directly after signing in. The tests fill in the SMS code read from the StandIn server. They
 * then ask the server through MeTab.call whether the change took hold. Dialogs are reached through
 * ShadowDialog's latest dialog, so each step acts on the dialog just opened before another one
 * replaces it.
 */
package com.jalrino.talk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cancelaccount.CancelAccountConfirmActivity;
import com.jalrino.talk.ui.cancelaccount.CancelAccountGetVerifyCodeActivity;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;
import com.jalrino.talk.ui.personal.activity.ChangePwdActivity;
import com.jalrino.talk.ui.personal.activity.CheckMobileActivity;
import com.jalrino.talk.ui.personal.activity.ModifyMobileActivity;
import com.jalrino.talk.ui.personal.activity.SafetyAndPrivacyActivity;
import com.jalrino.talk.widget.PasswordView;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.CreateGroupCallBack;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** Password, phone number and account deletion, from the privacy screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    /**
     * Returns the privacy screen reached by tapping the settings entry on the Me tab, then the
     * privacy row on the settings screen, each hop checked by MeTab.next against the expected
     * class.
     */
    private static SafetyAndPrivacyActivity openPrivacy(String phone) throws Exception {
        MainActivity main = MeTab.signInAndOpenMe(standIn, phone);
        MeTab.tap(main, "设置");
        android.app.Activity settings = MeTab.next(main, com.jalrino.talk.ui.personal.activity.SettingActivity.class);
        settings.findViewById(R.id.cl_privacy_security).performClick();
        return MeTab.next(settings, SafetyAndPrivacyActivity.class);
    }

    /** The button of the showing dialog once it reads label (progress dialogs come and go before it). */
    private static android.widget.Button waitForDialogButton(int which, String label) throws Exception {
        // Polls the latest dialog as a whole: it must be an AlertDialog, showing, with a button
        // for which whose text matches label. contentEquals is used because getText returns a
        // CharSequence, not a String.
        AppLogin.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which) != null
                && label.contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).getText()));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    private static String md5(String text) throws Exception {
        // Hashes the UTF-8 bytes of the password the way the login call expects its pwd parameter.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // BigInteger(1, digest) reads the 16 bytes as a positive number, and %032x pads it back to
        // 32 hex digits. A digest whose first byte is 0x00 would otherwise print only 30 digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The password set with an SMS code is the one that logs in afterwards. */
    @Test
    public void newPasswordLogsIn() throws Exception {
        SafetyAndPrivacyActivity privacy = openPrivacy("13900005501");
        privacy.findViewById(R.id.rel_modify_password).performClick();
        ChangePwdActivity change = MeTab.next(privacy, ChangePwdActivity.class);
        ((EditText) change.findViewById(R.id.et_msg_code)).setText(standIn.smsCode("13900005501"));
        ((EditText) change.findViewById(R.id.et_password)).setText("n3wSecret");
        AppLogin.settle();
        change.findViewById(R.id.bt_change_password).performClick();
        AppLogin.waitUntil(change::isFinishing);
        // Logs in straight against the server with the phone as account, bypassing the app, so
        // only the stored password decides the answer.
        String login = "login_account=13900005501&pwd=";
        // The wrong password must be answered with code 1005 and the new one with 0, which shows
        // the change reached the server.
        assertEquals("1005", MeTab.call(standIn, "user/newLogin", login + md5("wrong")).get("code").getAsString());
        assertEquals("0", MeTab.call(standIn, "user/newLogin", login + md5("n3wSecret")).get("code").getAsString());
    }

    /** The phone number changed with a code sent to the new number is the account's number. */
    @Test
    public void phoneNumberChangesOnTheServer() throws Exception {
        MeTab.signInAndOpenMe(standIn, "13900005601");
        CheckMobileActivity check = Robolectric.buildActivity(CheckMobileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckMobileActivity.class)).setup().get();
        ((EditText) check.findViewById(R.id.editText)).setText("13900005602");
        // The next step is a menu action, so it is triggered through the shadow's menu click
        // rather than a view.
        shadowOf(check).clickMenuItem(R.id.action_next);
        ModifyMobileActivity modify = MeTab.next(check, ModifyMobileActivity.class);
        ((EditText) modify.findViewById(R.id.editCode)).setText(standIn.smsCode("13900005602"));
        modify.findViewById(R.id.btnOk).performClick();
        AppLogin.waitUntil(modify::isFinishing);
        // Both the locally stored phone and the server's user record, fetched with the current
        // token, must show the new number.
        assertEquals("13900005602", UserPrefs.getPhone());
        String me = "cx_usertoken=" + UserPrefs.getToken();
        assertEquals("13900005602", MeTab.call(standIn, "user/getUserInfo", me)
                .getAsJsonObject("resultData").getAsJsonObject("cxuser").get("phone").getAsString());
    }

    /** A user who owns a group with members is asked to hand it over, and no deletion code is sent. */
    @Test
    public void groupOwnerMustHandOverBeforeDeleting() throws Exception {
        List<FriendBean> members = new ArrayList<>();
        for (String phone : new String[]{"13900006202", "13900006203"}) {
            FriendBean member = new FriendBean();
            // Each member's accid comes from the server's user record for a second signed-in user,
            // so the group is built from real accounts.
            member.setFriend_uid(MeTab.call(standIn, "user/getUserInfo", "cx_usertoken=" + MeTab.otherUser(standIn, phone))
                    .getAsJsonObject("resultData").getAsJsonObject("cxuser").get("accid").getAsString());
            member.setDisplay_name(phone);
            members.add(member);
        }
        SafetyAndPrivacyActivity privacy = openPrivacy("13900006204");
        // A one-element array lets the anonymous callback set a flag that the lambda in the wait
        // can read.
        boolean[] created = new boolean[1];
        ChatManager.Instance().createGroup(members, new CreateGroupCallBack() {
            @Override
            public void onSuccess(GroupDB group) {
                created[0] = true;
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        AppLogin.waitUntil(() -> created[0]);
        privacy.findViewById(R.id.rel_cancel_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CancelAccountConfirmActivity confirm = MeTab.next(privacy, CancelAccountConfirmActivity.class);
        // The checkbox must be ticked before the delete button starts the verify-code screen.
        confirm.findViewById(R.id.checkbox).performClick();
        confirm.findViewById(R.id.bt_cancle_account).performClick();
        MeTab.next(confirm, CancelAccountGetVerifyCodeActivity.class);
        // The dialog offering to check again stands for the handover request; progress dialogs
        // that come before it are skipped by the helper.
        waitForDialogButton(DialogInterface.BUTTON_POSITIVE, "重新检查");
        // No deletion code may be on record for the owner's phone, since the ownership check stops
        // the flow before sending.
        assertNull(standIn.smsCode("13900006204"));
    }

    /** Deleting the account with the SMS code removes it on the server and ends at login. */
    @Test
    public void deletedAccountEndsAtLogin() throws Exception {
        SafetyAndPrivacyActivity privacy = openPrivacy("13900006201");
        privacy.findViewById(R.id.rel_cancel_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CancelAccountConfirmActivity confirm = MeTab.next(privacy, CancelAccountConfirmActivity.class);
        confirm.findViewById(R.id.checkbox).performClick();
        confirm.findViewById(R.id.bt_cancle_account).performClick();
        CancelAccountGetVerifyCodeActivity verify = MeTab.next(confirm, CancelAccountGetVerifyCodeActivity.class);
        // the code is sent (after the ownership check) when the countdown starts
        AppLogin.waitUntil(() -> !verify.findViewById(R.id.tv_get_code_time).isEnabled());
        ((PasswordView) verify.findViewById(R.id.passwordView)).setPasswordText(standIn.smsCode("13900006201"));
        // The final confirm is the negative button labelled for confirming deletion; clicking it
        // submits the deletion.
        waitForDialogButton(DialogInterface.BUTTON_NEGATIVE, "确定注销").performClick();
        MeTab.next(verify, LoginRegisterActivity.class);
        assertTrue(verify.isFinishing());
        // After deletion the server reports the phone as unregistered, with isRegister equal to
        // "0".
        assertEquals("0", MeTab.call(standIn, "user/checkPhoneRegistr", "phone=13900006201")
                .getAsJsonObject("resultData").get("isRegister").getAsString());
    }
}
