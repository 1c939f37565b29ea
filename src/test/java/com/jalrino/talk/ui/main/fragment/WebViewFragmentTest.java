/*
 * Robolectric tests of the JavaScript bridge that WebViewFragment attaches to its X5WebView,
 * hosted in a bare FragmentActivity. Each test reaches the system WebView behind the X5 wrapper
 * and calls onPageStarted on its shadow's client with an https page. It then fetches the bridge
 * under the name "" and calls it by reflection. The first test follows a payment request through
 * PayDialog to PayStateActivity while the StandIn pay service refuses it. The second removes the
 * fragment before an Alipay answer and checks that no JavaScript reaches the page.
 */
package com.jalrino.talk.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.SignedIn;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.wallet.activity.PayStateActivity;
import com.jalrino.talk.ui.wallet.view.PayDialog;
import com.jalrino.talk.x5.X5WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** An H5 page asks to pay through the bridge; the stand-in's pay service refuses. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    @Test
    public void paymentAskedByTheH5PageIsRefusedAndNothingIsPaid() throws Exception {
        // Payment needs a signed-in user; the second test skips this step.
        SignedIn.as(standIn, "13900006801");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewFragment fragment = new WebViewFragment();
        // commitNow attaches the fragment at once, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // a trusted page starts loading: the fragment's client hands it the bridge
        X5WebView web = fragment.getView().findViewById(R.id.webView);
        android.webkit.WebView system = (android.webkit.WebView) web.getView();
        shadowOf(system).getWebViewClient().onPageStarted(system, "https://www.trusted-one.example/pay.html", null);
        // The bridge can only be fetched after onPageStarted, because the client adds it there.
        Object bridge = shadowOf(system).getJavascriptInterface("");
        // The bridge is typed only as Object here, so startPayment is found by its five String
        // parameters and called reflectively.
        Method startPayment = bridge.getClass().getMethod("startPayment",
                String.class, String.class, String.class, String.class, String.class);
        startPayment.setAccessible(true);
        // "order6801" comes back as the order id extra, and "1000" as the amount shown on the
        // result screen.
        startPayment.invoke(bridge, "order6801", "1000", "vip", "svc1", "");

        // the wallet settings are refused; the pay dialog still opens
        AppLogin.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The refused wallet-settings call shows up as a toast whose text begins with the 403
        // status.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("403:"));

        // paying from the balance is refused too: the result screen says unpaid
        PayDialog pay = (PayDialog) ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.wallet_psd_input)).setText("123456");
        AppLogin.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent result = shadowOf(host).getNextStartedActivity();
        assertEquals(PayStateActivity.class.getName(), result.getComponent().getClassName());
        // The default is true, so a missing KEY_SUCCESS extra also fails this check.
        assertFalse(result.getBooleanExtra(PayStateActivity.KEY_SUCCESS, true));
        assertEquals("order6801", result.getStringExtra(PayStateActivity.KEY_ORDER_ID));
        // the page asked for 1000 cents
        PayStateActivity state = Robolectric.buildActivity(PayStateActivity.class, result).setup().get();
        // 1000 cents divided by 100 gives 10, shown with two decimals as ￥10.00.
        assertEquals("￥10.00", ((TextView) state.findViewById(R.id.wallet_txt_amount)).getText().toString());
        assertFalse(pay.isShowing());
    }

    /** The page asks for Alipay sign-in and is closed before the answer comes. */
    @Test
    public void alipayAnswerAfterThePageIsClosedIsDropped() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewFragment fragment = new WebViewFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        android.webkit.WebView system = (android.webkit.WebView) ((X5WebView) fragment.getView().findViewById(R.id.webView)).getView();
        shadowOf(system).getWebViewClient().onPageStarted(system, "https://www.trusted-one.example/auth.html", null);
        Object bridge = shadowOf(system).getJavascriptInterface("");
        // AliPayAuth takes no arguments, so it is looked up by name alone.
        bridge.getClass().getMethod("AliPayAuth").invoke(bridge);

        // The fragment is removed right after the request, and settle lets any pending answer
        // arrive afterwards.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        AppLogin.settle();
        // No evaluated JavaScript means the late answer was not passed back to the page.
        assertNull(shadowOf(system).getLastEvaluatedJavascript());
    }
}
