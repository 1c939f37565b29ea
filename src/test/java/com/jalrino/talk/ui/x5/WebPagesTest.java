/*
 * Robolectric tests that drive the app's web screens. Each test builds an activity with a "url"
 * extra, then unwraps its X5WebView into the system WebView. The WebView's shadow gives the last
 * loaded URL, any extra headers sent with it, and the registered script interface. Bridge methods
 * are called by reflection, as page script would call them. AppLogin.settle then lets posted work
 * run before the test checks the UI or the next started activity. The last test checks that the ad
 * screen finishes with RESULT_OK and that the game list renders its rows.
 */
package com.jalrino.talk.ui.x5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.talk.R;
import com.jalrino.talk.ad.ZJInterstitialAdActivity;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.balancewallet.activity.BalanceWalletAuthorizationActivity;
import com.jalrino.talk.ui.main.activity.WebActivity;
import com.jalrino.talk.ui.main.activity.GameListActivity;
import com.jalrino.talk.x5.X5WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The in-app browser with its JS bridge, ads and the game list (the server switch: ServerSwitchTest). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    @Test
    public void messageLinkOpensTheBrowserAndThePageSetsTheTitleThroughTheBridge() throws Exception {
        String link = "https://www.trusted-one.example/help.html";
        // QuotedMessageOpener opens a message link this way.
        X5WebViewActivity page = Robolectric.buildActivity(X5WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), X5WebViewActivity.class).putExtra("url", link))
                .setup().get();
        X5WebView web = page.findViewById(R.id.wbv_x5);
        // The cast throws if the X5 wrapper hands back any view other than a system WebView, and
        // shadowOf needs that WebView type.
        android.webkit.WebView system = (android.webkit.WebView) web.getView();
        assertEquals(link, shadowOf(system).getLastLoadedUrl());

        // The bridge is registered under the empty name, so the lookup uses "" and not a named
        // object.
        Object bridge = shadowOf(system).getJavascriptInterface("");
        // getMethod sees only public methods, and the six String parameters must match the
        // bridge's signature exactly, or NoSuchMethodException ends the test.
        Method setNavData = bridge.getClass().getMethod("setNavData", String.class, String.class,
                String.class, String.class, String.class, String.class);
        // Without this, invoke can be refused when the bridge's own class is not public, even
        // though the method is.
        setNavData.setAccessible(true);
        // The third argument is the title the page asks for; the assertion below expects it back,
        // unchanged, on R.id.title.
        setNavData.invoke(bridge, "1", "1", "帮助中心", "1", "0", "");
        // The title is read only after posted work has run, so an update queued by the bridge call
        // is already applied.
        AppLogin.settle();
        assertEquals("帮助中心", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    /** A signed-in user's account and token go with a page on a trusted host, not with one elsewhere. */
    @Test
    public void theSignedInUsersTokenGoesOnlyToTrustedPages() throws Exception {
        // Signing in first gives UserSession a token, which the trusted page's headers must then
        // carry.
        AppLogin.signIn(standIn, "13900009481");
        // Each link gets a freshly built activity, so headers from one load cannot leak into the
        // other's check.
        for (String link : new String[]{"https://www.elsewhere.example/page.html", "https://www.trusted-one.example/page.html"}) {
            WebActivity page = Robolectric.buildActivity(WebActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", link)).setup().get();
            android.webkit.WebView system = (android.webkit.WebView) ((X5WebView) page.findViewById(R.id.wbv_x5)).getView();
            assertEquals(link, shadowOf(system).getLastLoadedUrl());
            java.util.Map<String, String> headers = shadowOf(system).getLastAdditionalHttpHeaders();
            // A load made without extra headers leaves the map null, and that counts the same as
            // no token.
            String token = headers == null ? null : headers.get("token");
            // An untrusted page fails the check if it carries any token value at all, an empty one
            // included, because only null matches.
            assertEquals(link.contains("trusted-one") ? com.jalrino.talk.ui.account.UserSession.getToken() : null, token);
        }
    }

    /** A verified user with no wallet yet: the page's wallet check opens the wallet opening screen. */
    @Test
    public void thePagesWalletCheckOpensTheWalletForAVerifiedUserWithoutOne() throws Exception {
        // Both flags are set before the activity is built, so the bridge's check reads these
        // values: auth state "1" and bind state "0".
        com.jalrino.talk.ui.api.UserPrefs.setUserAuthState("1");
        com.jalrino.talk.ui.api.UserPrefs.setSxyBindState("0");
        X5WebViewActivity page = Robolectric.buildActivity(X5WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), X5WebViewActivity.class)
                        .putExtra("url", "https://www.trusted-one.example/wallet.html")).setup().get();
        android.webkit.WebView system = (android.webkit.WebView) ((X5WebView) page.findViewById(R.id.wbv_x5)).getView();
        Object bridge = shadowOf(system).getJavascriptInterface("");
        Method check = bridge.getClass().getMethod("checkWalletStatus");
        check.setAccessible(true);
        check.invoke(bridge);
        AppLogin.settle();
        // getNextStartedActivity returns null when nothing was started; mapping that to null makes
        // the assertion fail with a clear message instead of a NullPointerException.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BalanceWalletAuthorizationActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void theAdScreenShowsNothingAndReturnsAndTheGameListShowsItsRows() throws Exception {
        ZJInterstitialAdActivity ad = Robolectric.buildActivity(ZJInterstitialAdActivity.class).setup().get();
        // The ad screen closes itself, so the test waits for isFinishing before reading the result
        // code it set.
        AppLogin.waitUntil(ad::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());

        GameListActivity games = Robolectric.buildActivity(GameListActivity.class).setup().get();
        RecyclerView list = games.findViewById(R.id.mRecyclerView);
        // A RecyclerView creates no child views until it is measured and laid out; without these
        // two lines getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("title0", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
    }
}
