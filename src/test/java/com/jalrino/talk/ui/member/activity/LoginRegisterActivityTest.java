package com.jalrino.talk.ui.member.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.Screens;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.testing.StandInAccount;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the SMS login (job 3): a wrong code is refused. */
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
}
