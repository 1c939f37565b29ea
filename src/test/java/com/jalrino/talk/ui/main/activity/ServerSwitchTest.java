package com.jalrino.talk.ui.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.RadioButton;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.ScreenText;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.api.UserPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The server switch. The app reads its API base once per process, so this class has a JVM
 * (a process) of its own and nothing reads the base before the switch.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSwitchTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
        // the setting points where nothing answers: only the typed server can sign the user in
        System.setProperty("standin.api.url", "http://localhost:9/app/apis/");
    }

    @Test
    public void theTypedDebugServerIsTheApiOfTheNextStart() throws Exception {
        ChangeServerActivity screen = Robolectric.buildActivity(ChangeServerActivity.class).setup().get();
        ((RadioButton) screen.findViewById(R.id.rbt_localtest)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edt_address)).setText(" " + standIn.http + " ");
        screen.findViewById(R.id.btn_search).performClick();

        assertEquals(standIn.http, UserPrefs.getServerAddress());
        assertNotNull(ScreenText.started(screen, SplashActivity.class));
        assertNotNull("the login reaches the main screen", AppLogin.signIn(standIn, "13900008401"));
    }
}
