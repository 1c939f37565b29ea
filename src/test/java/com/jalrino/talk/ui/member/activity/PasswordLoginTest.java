/*
 * Drives the password-login screens end to end under Robolectric against the StandIn server, which
 * is started once for the class. Each test seeds its own account through StandInAccount under a
 * distinct phone number, so the tests do not share accounts. Most tests reach LoginActivity
 * through the SMS screen's account-login link; the older reset flow builds FindActivity directly.
 * Each test then types into the fields and follows every started screen with Screens.next. Results
 * are checked on screen and on the server, through UserPrefs and StandInAccount.passwordWorks. The
 * last test calls SessionApi directly and only records what its callbacks receive.
 */
package com.jalrino.talk.ui.member.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.Screens;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.login.session.SessionApi;
import com.jalrino.talk.ui.main.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Password login with the account-type sheet and the new-device check; forgot password (both versions). */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    /**
     * One server for every test in the class; the per-test phone numbers 13710000001 to
     * 13710000004 keep their accounts apart on it.
     */
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    /** Splash, consent, then "account login" on the SMS login screen; agrees to its own consent too. */
    private static Activity passwordScreen() throws Exception {
        Activity sms = Screens.launch();
        Screens.agree();
        sms.findViewById(R.id.tv_account_login).performClick();
        Activity login = Screens.next(sms);
        // Fails early if the account-login link opened some other screen, since every later
        // findViewById assumes LoginActivity's layout.
        assertEquals(LoginActivity.class, login.getClass());
        // LoginActivity shows its own consent prompt; without this second agree its fields would
        // sit under the prompt.
        Screens.agree();
        return login;
    }

    private static void typeAndLogin(Activity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.ed_phone)).setText(account);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.bt_login).performClick();
        // Lets the login request and its reply run before the caller looks for the next screen or
        // the error cue.
        AppLogin.settle();
    }

    @Test
    public void minaNumberLoginOnANewDeviceAsksForTheSmsCodeThenOpensTheMainScreen() throws Exception {
        StandInAccount pat = StandInAccount.smsLogin(standIn, "13710000001", "Pat");
        StandInAccount.setPassword(standIn, "13710000001", "secret-1");
        Activity login = passwordScreen();

        login.findViewById(R.id.login_identity_type).performClick();
        // The account-type chooser opens as a dialog; its decor view is searched for the option
        // labels.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screens.find(sheet, "手机号") != null);
        Screens.tap(sheet, "Mina号");
        // Picking the Mina-number option relabels the type button, which shows the chosen mode
        // took effect before the login.
        assertEquals("Mina号登录", ((TextView) login.findViewById(R.id.login_identity_type)).getText().toString());
        // Logs in with the account's Mina number rather than the phone, so the server must map it
        // back to the same user.
        typeAndLogin(login, pat.number, "secret-1");

        // This device never signed in by SMS: the server answers 10316 and the app asks for a code.
        Activity verify = Screens.next(login);
        assertEquals(VerifyPhoneActivity.class, verify.getClass());
        ((EditText) verify.findViewById(R.id.cet_code)).setText(standIn.smsCode("13710000001"));
        // The typed code is checked asynchronously, so the confirm button is pressed only after
        // that work has settled.
        AppLogin.settle();
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals(MainActivity.class, Screens.next(verify).getClass());
        // The signed-in account stored locally must be the seeded user's accid, not the number
        // typed at login.
        assertEquals(pat.accid, UserPrefs.getAccount());
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheLoginScreen() throws Exception {
        StandInAccount.smsLogin(standIn, "13710000002", "Quinn");
        StandInAccount.setPassword(standIn, "13710000002", "right-pass");
        Activity login = passwordScreen();
        typeAndLogin(login, "13710000002", "wrong-pass");
        AppLogin.waitUntil(() -> login.findViewById(R.id.tv_cue).getVisibility() == View.VISIBLE);
        assertFalse(login.isFinishing());
        // A refused login must start no further screen at all.
        assertEquals(null, Screens.nextIntent(login));
    }

    @Test
    public void forgotPasswordResetsItWithTheSmsCodeAndReturnsToTheLoginScreen() throws Exception {
        StandInAccount.smsLogin(standIn, "13710000003", "Robin");
        StandInAccount.setPassword(standIn, "13710000003", "old-pass");
        Activity login = passwordScreen();
        login.findViewById(R.id.tv_forget_password).performClick();
        Activity find = Screens.next(login);
        assertEquals(FindNewActivity.class, find.getClass());

        ((EditText) find.findViewById(R.id.et_phone)).setText("13710000003");
        // The code has to be requested before standIn.smsCode can return one for this number.
        find.findViewById(R.id.tv_get_phone_code).performClick();
        ((EditText) find.findViewById(R.id.et_msg_code)).setText(standIn.smsCode("13710000003"));
        ((EditText) find.findViewById(R.id.et_password)).setText("new-pass");
        AppLogin.settle();
        find.findViewById(R.id.bt_reset_password).performClick();

        assertEquals(LoginActivity.class, Screens.next(find).getClass());
        assertTrue(StandInAccount.passwordWorks(standIn, "13710000003", "new-pass"));
        // The reset must replace the password: the old one is checked to be refused as well.
        assertFalse(StandInAccount.passwordWorks(standIn, "13710000003", "old-pass"));
    }

    @Test
    public void theOlderResetScreensCheckTheCodeThenSetThePasswordTypedTwiceAlike() throws Exception {
        StandInAccount.smsLogin(standIn, "13710000004", "Sam");
        StandInAccount.setPassword(standIn, "13710000004", "old-pass");
        // FindActivity has no entry in this version of the app, so the test starts it
        Activity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.ed_phone)).setText("13710000004");
        find.findViewById(R.id.tv_getcode).performClick();
        ((EditText) find.findViewById(R.id.ed_code)).setText(standIn.smsCode("13710000004"));
        AppLogin.settle();
        find.findViewById(R.id.bt_login).performClick();
        Activity reset = Screens.next(find);
        assertEquals(ResetActivity.class, reset.getClass());

        ((EditText) reset.findViewById(R.id.ed_passeord_new)).setText("new-pass");
        ((EditText) reset.findViewById(R.id.ed_passeord_renew)).setText("new-pas");
        reset.findViewById(R.id.bt_resetPsw).performClick();
        AppLogin.settle();
        assertEquals("两次输入的密码不一致", ((TextView) reset.findViewById(R.id.tv_cue)).getText().toString());
        // The mismatch must not reach the server: the old password still works.
        assertTrue(StandInAccount.passwordWorks(standIn, "13710000004", "old-pass"));

        ((EditText) reset.findViewById(R.id.ed_passeord_renew)).setText("new-pass");
        // With both fields now equal, the same button completes the reset and returns to
        // LoginActivity.
        reset.findViewById(R.id.bt_resetPsw).performClick();
        assertEquals(LoginActivity.class, Screens.next(reset).getClass());
        assertTrue(StandInAccount.passwordWorks(standIn, "13710000004", "new-pass"));
    }

    /** The session calls have no address here, so each must answer its callback with a failure. */
    @Test
    public void sessionCallsAnswerTheirCallback() throws Exception {
        // Each callback appends one entry, so the list records how many answers came and in what
        // order.
        List<String> answers = new ArrayList<>();
        MinaApi.ResultCallback<String> callback = new MinaApi.ResultCallback<String>() {
            @Override public void onSuccess(String result) { answers.add("success"); }
            @Override public void onFailed(String code, String errorMessage) { answers.add("failed " + code); }
        };
        SessionApi.fetchSession(callback);
        SessionApi.submitPasswordLogin("secret-1", "token-1", "1", "", callback);
        AppLogin.settle();
        // Exactly two entries, both failures with code "0", means each call answered once and
        // neither succeeded.
        assertEquals(Arrays.asList("failed 0", "failed 0"), answers);
    }
}
