package com.jalrino.talk.ui.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @BeforeClass
    public static void startServers() throws Exception {
        // The app's settings point at the stand-in servers of this machine in every run.
        StandIn.start();
    }

    @Test
    public void firstStartWithoutConsentOrTokenOpensTheLoginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The splash holds its first frame for a while, then routes once the frame is drawn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("Splash routes on", next);
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
    }
}
