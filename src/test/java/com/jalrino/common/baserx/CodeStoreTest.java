/*
 * Checks that CodeStore delivers a value put under a tag to receivers of that tag only, on the
 * main looper. The sender is a separate instance and runs on another thread, and receivers stop
 * getting values once cleared.
 */
package com.jalrino.common.baserx;

import static org.junit.Assert.assertEquals;

import com.jalrino.talk.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The bus between screens: WXEntryActivity hands the sign-in code to LoginRegisterActivity. */
@RunWith(RobolectricTestRunner.class)
public class CodeStoreTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIn.start();
    }

    @Test
    public void postedContentReachesReceiversOfItsTagOnTheMainThreadUntilCleared() throws Exception {
        CodeStore loginScreen = new CodeStore();
        List<String> got = new ArrayList<>();
        loginScreen.<String>on("CODE", got::add);
        loginScreen.<String>on("other", value -> got.add("wrong tag " + value));

        // The put comes from a different CodeStore on a background thread, so delivery crosses
        // both instances and threads.
        Thread wx = new Thread(() -> new CodeStore().put("CODE", "wx-code-1"));
        wx.start();
        wx.join();
        // Nothing arrives until the main looper runs, which shows delivery is posted to the main
        // thread rather than made inline.
        assertEquals(0, got.size());
        ShadowLooper.idleMainLooper();
        assertEquals("[wx-code-1]", got.toString());

        // After clear, a later put on the same tag reaches no one, so the list still holds only
        // the first code.
        loginScreen.clear();
        new CodeStore().put("CODE", "wx-code-2");
        ShadowLooper.idleMainLooper();
        assertEquals("[wx-code-1]", got.toString());
    }
}
