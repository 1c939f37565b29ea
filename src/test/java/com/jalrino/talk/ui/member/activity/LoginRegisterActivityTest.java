package com.jalrino.talk.ui.member.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalrino.common.baserx.CodeStore;
import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.Screens;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.selbelia.mpImSdk.Mqtt.NotInitializedExecption;
import com.selbelia.mpImSdk.Remote.ChatManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Rules of the SMS login: a wrong code is refused; WeChat sign-in is refused by WeChat; a new phone bound to WeChat signs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    private static Activity typePhone(String phone) throws Exception {
        Activity login = Screens.launch();
        Screens.agree();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        AppLogin.settle();
        return login;
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndTheUserStaysOnTheCodeScreen() throws Exception {
        StandInAccount.smsLogin(standIn, "13750000001", "Una");
        Activity login = typePhone("13750000001");
        AppLogin.waitUntil(() -> login.findViewById(R.id.bt_get_code).isEnabled());
        login.findViewById(R.id.bt_get_code).performClick();
        Activity code = Screens.next(login);
        String sent = standIn.smsCode("13750000001");
        ((EditText) code.findViewById(R.id.et_verify_code_input)).setText(sent.equals("000000") ? "111111" : "000000");
        AppLogin.waitUntil(() -> code.findViewById(R.id.tv_code_error).getVisibility() == View.VISIBLE);
        assertFalse(code.isFinishing());
        assertNull(Screens.nextIntent(code));
    }

    /** A first-time start waits for the consent before it starts the IM SDK, and starts it on "agree". */
    @Test
    public void aFirstTimeStartStartsTheSdksOnlyOnceConsentIsGiven() throws Exception {
        ReflectionHelpers.setStaticField(ChatManager.class, "INST", null);
        Robolectric.buildActivity(LoginRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class).putExtra("firstTime", true)).setup();
        AppLogin.settle();
        assertThrows(NotInitializedExecption.class, ChatManager::Instance);
        Screens.agree();
        assertNotNull(ChatManager.Instance());
    }

    /**
     * The code that WeChat hands back (WXEntryActivity puts it as "CODE") is traded at WeChat's
     * token service, which refuses this app: the progress ends, no message, the user stays on the SMS
     * login screen. With the password screen on top, the SMS screen hands the code on to it.
     */
    @Test
    public void aWeChatCodeIsTradedAtWeChatWhichRefusesIt() throws Exception {
        ActivityController<LoginRegisterActivity> sms = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        Screens.agree();
        new CodeStore().put("CODE", "wx-code-1");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof EasyProgressDialog && progress.isShowing());
        AppLogin.waitUntil(() -> !progress.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextIntent(sms.get()));

        sms.get().findViewById(R.id.tv_account_login).performClick();
        Activity login = Screens.next(sms.get());
        Screens.agree();
        sms.pause().stop();
        new CodeStore().put("CODE", "wx-code-2");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNotNull(Screens.find(loading.getWindow().getDecorView(), "加载中..."));
        AppLogin.waitUntil(() -> !loading.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextIntent(login));
    }

    /** The password page's host, LoginNewActivity, stops as LoginActivity does when WeChat refuses the code. */
    @Test
    public void theNewLoginHostStopsWhenWeChatRefusesTheCode() throws Exception {
        ActivityController<LoginRegisterActivity> sms = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        Screens.agree();
        LoginNewActivity host = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        sms.pause().stop();
        // WeChat's token reply closes the progress dialog
        com.netease.nim.uikit.common.ui.dialog.DialogMaker.showProgressDialog(host, "", false);
        Dialog waiting = ShadowDialog.getLatestDialog();
        new CodeStore().put("CODE", "wx-code-3");
        AppLogin.waitUntil(() -> !waiting.isShowing());
        AppLogin.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextIntent(host));
    }

    /**
     * A new phone bound to WeChat's openid: the phone's SMS code makes the account, which signs
     * in, and the login screen opens the main screen. The stand-in refuses WeChat and user/verifyPhone,
     * so the verify screen is started as the binding screen starts it for a phone with no account.
     */
    @Test
    public void aNewPhoneBoundToWeChatSignsInAndOpensTheMainScreen() throws Exception {
        LoginRegisterActivity sms = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        Screens.agree();
        Intent bind = new Intent(sms, ThirdLoginVerifyPhoneActivity.class).putExtra("openid", "wx-openid-6")
                .putExtra("phone", "13750000006").putExtra("enrollState", "21410");
        sms.startActivityForResult(bind, LoginRegisterActivity.REQUEST_THIRD_LOGIN);
        ThirdLoginVerifyPhoneActivity verify = Robolectric.buildActivity(ThirdLoginVerifyPhoneActivity.class,
                shadowOf(sms).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) verify.findViewById(R.id.et_verify_code_input)).setText(standIn.smsCode("13750000006"));
        verify.findViewById(R.id.btn_confirm).performClick();
        AppLogin.waitUntil(verify::isFinishing);
        shadowOf(sms).receiveResult(bind, shadowOf(verify).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), Screens.nextIntent(sms).getComponent().getClassName());
        assertFalse(UserPrefs.getToken().isEmpty());
    }
}
