package com.jalrino.talk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.member.activity.GetVerifyPhoneActivity;
import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Signs a user in the way a person does on a first start: LoginRegisterActivity (agree to the
 * consent dialog, type the phone, tick the terms, "get code"), then GetVerifyPhoneActivity with the
 * SMS code that the stand-in server generated.
 */
public final class AppLogin {
    private AppLogin() {
    }

    /**
     * Signs the phone's user in and returns the intent of the screen the app opens next (MainActivity).
     * The account is made first on the stand-in (StandInAccount): the app's own sign-up for a new phone
     * asks for its SMS code at an address that the code hides, so only a known phone logs in by SMS here.
     */
    public static Intent signIn(StandIn standIn, String phone) throws Exception {
        // Each sign-in is a fresh start of the app, but Robolectric keeps the app's static fields across
        // the tests of one class and starts each test's clock anew: the tap debounce would compare
        // against a later test's clock and drop the first taps.
        for (String field : new String[]{"lastClickTime", "lastDoubleClickTime"}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(com.jalrino.talk.utils.BaseUtil.class, field, 0L);
        }
        StandInAccount.smsLogin(standIn, phone, "user" + phone.substring(phone.length() - 4));
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class)).setup().get();
        settle();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent instanceof AlertDialog && consent.isShowing()) {
            ((AlertDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // the screen asks the server whether the phone has an account before it sends a code; the button
        // says "verifying the phone" until the answer comes
        Button getCode = login.findViewById(R.id.bt_get_code);
        waitUntil(() -> !"验证手机号…".contentEquals(getCode.getText()));
        getCode.performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent verify = shadowOf(login).getNextStartedActivity();
        GetVerifyPhoneActivity code = Robolectric.buildActivity(GetVerifyPhoneActivity.class, verify).setup().get();
        ((EditText) code.findViewById(R.id.et_verify_code_input)).setText(standIn.smsCode(phone));
        waitUntil(code::isFinishing);
        Intent next = shadowOf(code).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, while the app's HTTP threads answer. */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Lets queued main-thread work and quick server answers run. */
    public static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
