package com.jalrino.talk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;
import com.jalrino.talk.ui.personal.activity.EquipmentManageActivity;
import com.jalrino.talk.ui.personal.activity.NewMessageSetActivity;
import com.jalrino.talk.ui.personal.activity.SafetyAndPrivacyActivity;
import com.jalrino.talk.ui.personal.activity.SettingActivity;
import com.jalrino.talk.ui.wallet.activity.WalletActivity;
import com.jalrino.talk.utils.PreferenceUtils;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.ImDAO;
import com.selbelia.mpImSdk.Remote.ChatManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings hub, notification settings, privacy switches and devices, each against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    private static SettingActivity openSettings(String phone) throws Exception {
        MainActivity main = MeTab.signInAndOpenMe(standIn, phone);
        MeTab.tap(main, "设置");
        return MeTab.next(main, SettingActivity.class);
    }

    /** Logging out from Settings forgets the session and opens the login screen. */
    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        SettingActivity settings = openSettings("13900005201");
        assertFalse(UserPrefs.getToken().isEmpty());
        settings.findViewById(R.id.cl_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MeTab.next(settings, LoginRegisterActivity.class);
        assertTrue(settings.isFinishing());
        assertEquals("", UserPrefs.getToken());
    }

    /** The message-detail switch is kept by the server and comes back from it. */
    @Test
    public void messageDetailSwitchIsKeptByTheServer() throws Exception {
        SettingActivity settings = openSettings("13900005301");
        settings.findViewById(R.id.cl_new_msg).performClick();
        NewMessageSetActivity screen = MeTab.next(settings, NewMessageSetActivity.class);
        SwitchCompat detail = screen.findViewById(R.id.sbtn_msg_detail);
        assertTrue(detail.isChecked());
        detail.performClick();
        AppLogin.waitUntil(detail::isEnabled);
        // Forget the local copy: a new screen takes the value from the server.
        PreferenceUtils.put(screen, "key_msg_detail", true);
        NewMessageSetActivity again = Robolectric.buildActivity(NewMessageSetActivity.class).setup().get();
        SwitchCompat reloaded = again.findViewById(R.id.sbtn_msg_detail);
        AppLogin.waitUntil(() -> !reloaded.isChecked());
    }

    /** Turning off "found by phone" hides the user from another user's phone search, not from the number search. */
    @Test
    public void hidingThePhoneNumberStopsPhoneSearch() throws Exception {
        String search = "cx_usertoken=" + MeTab.otherUser(standIn, "13900005402") + "&phone=13900005401";
        SettingActivity settings = openSettings("13900005401");
        assertEquals("0", MeTab.call(standIn, "friend/searchByPhoneOrCxno", search).get("code").getAsString());
        settings.findViewById(R.id.cl_privacy_security).performClick();
        SafetyAndPrivacyActivity privacy = MeTab.next(settings, SafetyAndPrivacyActivity.class);
        SwitchCompat byPhone = privacy.findViewById(R.id.switchMobile);
        assertTrue(byPhone.isChecked());
        byPhone.performClick();
        AppLogin.waitUntil(byPhone::isEnabled);
        assertFalse(byPhone.isChecked());
        assertEquals("1007", MeTab.call(standIn, "friend/searchByPhoneOrCxno", search).get("code").getAsString());
        // the number search has its own switch, still on
        assertEquals("0", MeTab.call(standIn, "friend/searchByPhoneOrCxno", search.replace("13900005401",
                com.jalrino.talk.ui.account.AppPrefs.getUserId())).get("code").getAsString());
    }

    /** With no copy of my profile kept here, the one fetched from the server offers the number search. */
    @Test
    public void theFetchedProfileOffersTheNumberSearch() throws Exception {
        MainActivity main = MeTab.signInAndOpenMe(standIn, "13900005451");
        TextView number = main.findViewById(R.id.head_detail_label);
        AppLogin.waitUntil(() -> number.getText().toString().matches("Talk号：.+"));
        ImDAO dao = DBHelper.getInstance(main).getImDAO();
        dao.deleteFriend(dao.getFriendByUid(ChatManager.Instance().getUserId()));
        SafetyAndPrivacyActivity privacy = Robolectric.buildActivity(SafetyAndPrivacyActivity.class).setup().get();
        AppLogin.waitUntil(() -> privacy.findViewById(R.id.layoutCxy).getVisibility() == View.VISIBLE);
    }

    /** The wallet's entry: the operator offers the wallet, so Settings shows 钱包 and it opens the wallet. */
    @Test
    public void theWalletRowOpensTheWallet() throws Exception {
        SettingActivity settings = openSettings("13900006301");
        // the row shows once the user's details (user/getUserInfo) have come back
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        AppLogin.waitUntil(() -> !loading.isShowing());
        MeTab.tap(settings, "钱包");
        MeTab.next(settings, WalletActivity.class);
    }

    /** The device list shows this login's device, and removing it removes it on the server. */
    @Test
    public void devicesAreListedAndRemoved() throws Exception {
        SettingActivity settings = openSettings("13900005701");
        settings.findViewById(R.id.cl_privacy_security).performClick();
        SafetyAndPrivacyActivity privacy = MeTab.next(settings, SafetyAndPrivacyActivity.class);
        privacy.findViewById(R.id.rel_equipment_manage).performClick();
        EquipmentManageActivity devices = MeTab.next(privacy, EquipmentManageActivity.class);
        String device = android.os.Build.MODEL;
        AppLogin.waitUntil(() -> MeTab.find(devices.getWindow().getDecorView(), device) != null);
        org.robolectric.Shadows.shadowOf(devices).clickMenuItem(R.id.btn_right);
        MeTab.tap(devices, "删除");
        String list = "cx_usertoken=" + UserPrefs.getToken() + "&id=" + UserPrefs.getId();
        AppLogin.waitUntil(() -> MeTab.call(standIn, "deviceToken/show", list).getAsJsonArray("resultData").size() == 0);
        assertTrue(((TextView) MeTab.find(devices.getWindow().getDecorView(), device)) == null);
    }
}
