/*
 * Tests the shared activity stack in Robolectric: screens are opened and registered, one is
 * finished by its class, the stack is unwound back to a chosen screen, and finally everything is
 * closed.
 */
package com.jalrino.common.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalrino.talk.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The activity stack BaseActivity registers with: finish by class, return to a screen, leave all. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    public static class LoginScreen extends Activity {}
    public static class CodeScreen extends Activity {}
    public static class HomeScreen extends Activity {}

    @BeforeClass
    public static void startServers() throws Exception {
        StandIn.start();
    }

    /**
     * Robolectric's setup drives the activity through create, start and resume. These plain
     * activities are then registered with AppManager by hand.
     */
    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        AppManager.getAppManager().addActivity(activity);
        return activity;
    }

    @Test
    public void finishByClassReturnToAndFinishAll() {
        AppManager manager = AppManager.getAppManager();
        // AppManager is a process-wide singleton, so the test first clears anything earlier tests
        // left on the stack.
        manager.finishAllActivity();
        LoginScreen login = open(LoginScreen.class);
        CodeScreen code = open(CodeScreen.class);
        HomeScreen home = open(HomeScreen.class);

        // After sign-in the code screen closes the login screen by its class.
        manager.finishActivity(LoginScreen.class);
        assertTrue(login.isFinishing());
        assertFalse(code.isFinishing());
        assertFalse(AppActivityStack.getInstance().containsActivity(LoginScreen.class));
        // Finishing a screen lower in the stack leaves the top untouched: home is still the
        // current activity.
        assertEquals(home, AppActivityStack.getInstance().currentActivity());

        HomeScreen second = open(HomeScreen.class);
        // Returning to CodeScreen finishes every activity above it, so both HomeScreen instances,
        // not only the top one, must be finishing.
        AppActivityStack.getInstance().returnToActivity(CodeScreen.class);
        assertTrue(home.isFinishing() && second.isFinishing());
        assertEquals(code, manager.currentActivity());

        manager.finishAllActivity();
        assertTrue(code.isFinishing());
        // Once everything is finished the stack is empty, and currentActivity gives null rather
        // than throwing.
        assertEquals(null, manager.currentActivity());
    }
}
