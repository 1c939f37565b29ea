package com.jalrino.talk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrino.talk.ui.main.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Walks the app's screens as a person does: launch, the next screen a screen starts, taps. */
public final class Screens {
    private Screens() {
    }

    /** Launches the app from its launcher entry; returns the screen the splash routes to. */
    public static Activity launch() throws Exception {
        return next(splash());
    }

    /** Launches the app from its launcher entry; returns the splash once it has routed. */
    public static Activity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        ShadowLooper.idleMainLooper();
        return splash;
    }

    /** Waits for the activity (or the app) to start a screen and starts it. */
    public static Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        AppLogin.waitUntil(() -> (started[0] = nextIntent(from)) != null);
        Activity shown = Robolectric.buildActivity(
                Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0])
                .setup().get();
        AppLogin.settle();
        return shown;
    }

    public static Intent nextIntent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Waits for the condition while the app's clock runs on as real time does, for the IM SDK's
     * delayed work (its offline sync 1 s after connecting, list reloads).
     */
    public static void waitWithClock(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Agrees to the consent dialog the screen shows, if it shows one. */
    public static void agree() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.settle();
        }
    }

    /** Taps the view showing this text (or its nearest clickable parent). */
    public static void tap(View root, String text) throws Exception {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppLogin.settle();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
