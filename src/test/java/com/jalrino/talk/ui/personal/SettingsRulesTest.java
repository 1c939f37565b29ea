/*
 * Robolectric tests of refusals and of the theme choice reached from the Settings screens.
 * openSettings and openPrivacy walk from the Me tab into Settings and then into its privacy screen
 * through MeTab.next, so a screen that fails to open fails the test at that step. Each test signs
 * in with its own phone number against one StandIn server shared by the class. Outcomes are
 * checked on screen and, where a refusal must be proven, by asking the server directly.
 */
package com.jalrino.talk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.design.theme.ThemeManager;
import com.jalrino.talk.ui.design.theme.ThemeMode;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.personal.activity.ChangePhoneActivity;
import com.jalrino.talk.ui.personal.activity.ChangePwdActivity;
import com.jalrino.talk.ui.personal.activity.ModifyPassWordActivity;
import com.jalrino.talk.ui.personal.activity.SafetyAndPrivacyActivity;
import com.jalrino.talk.ui.personal.activity.SettingActivity;
import com.jalrino.talk.ui.team.activity.ComplaintStatusActivity;
import com.jalrino.talk.ui.team.activity.P2PReportAndComplaintChooseActivity;
import com.jalrino.talk.ui.team.activity.SessionReportAndComplaintSubmitActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Rules behind the settings jobs: refusals by the server and the theme choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    /**
     * Signs in, taps the 设置 label on the Me tab and returns the settings screen that opens.
     */
    private static SettingActivity openSettings(String phone) throws Exception {
        MainActivity main = MeTab.signInAndOpenMe(standIn, phone);
        MeTab.tap(main, "设置");
        return MeTab.next(main, SettingActivity.class);
    }

    private static SafetyAndPrivacyActivity openPrivacy(String phone) throws Exception {
        SettingActivity settings = openSettings(phone);
        settings.findViewById(R.id.cl_privacy_security).performClick();
        return MeTab.next(settings, SafetyAndPrivacyActivity.class);
    }

    /** A wrong SMS code changes no password: the screen stays and the server keeps no new password. */
    @Test
    public void wrongSmsCodeSetsNoPassword() throws Exception {
        SafetyAndPrivacyActivity privacy = openPrivacy("13900007501");
        privacy.findViewById(R.id.rel_modify_password).performClick();
        ChangePwdActivity change = MeTab.next(privacy, ChangePwdActivity.class);
        // The real code is read so the test can type one that surely differs: if the real code is
        // 000000 it types 111111, otherwise it types 000000.
        String code = standIn.smsCode("13900007501");
        ((EditText) change.findViewById(R.id.et_msg_code)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) change.findViewById(R.id.et_password)).setText("n3wSecret");
        AppLogin.settle();
        change.findViewById(R.id.bt_change_password).performClick();
        AppLogin.settle();
        AppLogin.settle();
        // The screen staying open shows the change was not accepted.
        assertFalse(change.isFinishing());
        // A password login sent straight to the server proves that no password was stored; the
        // screen alone could not show this.
        assertEquals("1005", MeTab.call(standIn, "user/newLogin", "login_account=13900007501&pwd=")
                .get("code").getAsString());
    }

    /** Changing the password with the old one: a wrong old password is refused and says so. */
    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        MeTab.signInAndOpenMe(standIn, "13900007502");
        // The screen is built directly rather than navigated to, and the sign-in above provides
        // its session.
        ModifyPassWordActivity modify = Robolectric.buildActivity(ModifyPassWordActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.edt_password)).setText("notMine1");
        shadowOf(modify).clickMenuItem(R.id.btn_right);
        TextView hint = modify.findViewById(R.id.txt_hint);
        // The refusal shows up in the hint text, and the test waits for that exact message.
        AppLogin.waitUntil(() -> "密码输入错误，请重新输入".contentEquals(hint.getText()));
    }

    /** The newer phone change needs real-name authentication first; without it the next step never opens. */
    @Test
    public void phoneChangeAsksForRealNameFirst() throws Exception {
        SafetyAndPrivacyActivity privacy = openPrivacy("13900007601");
        privacy.findViewById(R.id.layoutModifyMobile).performClick();
        ChangePhoneActivity change = MeTab.next(privacy, ChangePhoneActivity.class);
        change.findViewById(R.id.btn_acp_change).performClick();
        // The dialog appears asynchronously, so the test waits for a showing AlertDialog before
        // reading its message.
        AppLogin.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您还未实名认证，暂时无法更换手机号", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        // Nothing was started from the change screen, which shows the next step of the phone
        // change never opened.
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    /** A complaint about another user, with its reason, is accepted by the server before the status screen opens. */
    @Test
    public void complaintAboutAUserIsAccepted() throws Exception {
        String other = "cx_usertoken=" + MeTab.otherUser(standIn, "13900007802");
        // The reported user's accid is read from the server using their own token; this is the id
        // the choose screen is started with.
        String accid = MeTab.call(standIn, "user/getUserInfo", other)
                .getAsJsonObject("resultData").getAsJsonObject("cxuser").get("accid").getAsString();
        MainActivity main = MeTab.signInAndOpenMe(standIn, "13900007801");
        // The report flow is opened straight from the main screen with that accid, not through a
        // chat.
        P2PReportAndComplaintChooseActivity.startAction(main, accid);
        P2PReportAndComplaintChooseActivity choose = MeTab.next(main, P2PReportAndComplaintChooseActivity.class);
        // Picking a reason by its label opens the submit screen.
        MeTab.tap(choose, "存在赌博行为");
        SessionReportAndComplaintSubmitActivity submit = MeTab.next(choose, SessionReportAndComplaintSubmitActivity.class);
        ((EditText) submit.findViewById(R.id.editText)).setText("Asked me to place bets");
        submit.findViewById(R.id.btnSubmit).performClick();
        // The status screen opening is the proof that the complaint went through, and next fails
        // if it does not start within its wait.
        MeTab.next(submit, ComplaintStatusActivity.class);
    }

    /** The dark theme picked in the Settings sheet is applied and shown on the entry. */
    @Test
    public void darkThemeIsApplied() throws Exception {
        SettingActivity settings = openSettings("13900007701");
        settings.findViewById(R.id.theme_mode_entry).performClick();
        // The choice is tapped in the latest dialog's own window, because the dialog's views are
        // not in the activity's view tree.
        MeTab.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ThemeMode.DARK.title);
        try {
            UiModeManager uiMode = (UiModeManager) settings.getSystemService(Context.UI_MODE_SERVICE);
            // The shadow reports the night mode the app set on UiModeManager, which is how the
            // applied theme is checked.
            assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(uiMode).getApplicationNightMode());
            assertEquals(ThemeMode.DARK.title, ((TextView) settings.findViewById(R.id.theme_mode_value)).getText());
        } finally {
            // Restores the system theme even when an assertion fails, so the dark choice is not
            // left in place for later tests.
            ThemeManager.setThemeMode(settings, ThemeMode.SYSTEM);
        }
    }
}
