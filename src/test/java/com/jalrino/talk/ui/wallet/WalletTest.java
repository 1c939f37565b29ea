package com.jalrino.talk.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalrino.talk.R;
import com.jalrino.talk.testing.AppLogin;
import com.jalrino.talk.testing.StandInCalls;
import com.jalrino.talk.testing.ListRows;
import com.jalrino.talk.testing.SignedIn;
import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.balancewallet.activity.BalanceRechargeActivity;
import com.jalrino.talk.ui.balancewallet.activity.BalanceStateActivity;
import com.jalrino.talk.ui.balancewallet.activity.BalanceWalletActivity;
import com.jalrino.talk.ui.balancewallet.activity.BalanceWalletAuthorizationActivity;
import com.jalrino.talk.ui.llbalancewallet.activity.LlVerifyPhoneActivity;
import com.jalrino.talk.ui.redpacket.activity.MergedSendRedPacketActivity;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.personal.activity.CxAuthenticationStateActivity;
import com.jalrino.talk.ui.redpacket.activity.AcceptSxyRedPacketActivity;
import com.jalrino.talk.ui.redpacket.activity.SxyRedPacketMessageActivity;
import com.jalrino.talk.ui.redpacket.manage.SxyRedPacketSkipManager;
import com.jalrino.talk.ui.remote.transfer.TransferService;
import com.jalrino.talk.ui.sxywallet.api.SxyRedPacketApi;
import com.jalrino.talk.ui.transfer.activity.TransferActivity;
import com.jalrino.talk.ui.transfer.activity.TransferStateActivity;
import com.jalrino.talk.ui.transfer.entity.TransferStateEntity;
import com.jalrino.talk.ui.wallet.api.RedPacketApi;
import com.selbelia.mpImSdk.Bean.FriendRequestBean;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GeneralCallback;
import com.selbelia.mpImSdk.Remote.GetFriendRequestListCallBack;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The balance wallet: opening it and recharging it; the billing provider answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Started once in startServers, and shared by every test and helper here.
     */
    private static StandIn standIn;

    @BeforeClass
    public static void startServers() throws Exception {
        standIn = StandIn.start();
    }

    private static String signIn(String phone) throws Exception {
        return SignedIn.as(standIn, phone);
    }

    /** Signs this phone in and opens its wallet account; gives its account. */
    private static String signInWithWallet(String phone) throws Exception {
        String accid = signIn(phone);
        // Opening the wallet goes through call, so a server failure surfaces here as an
        // AssertionError.
        call(RedPacketApi::openWallet);
        return accid;
    }

    /** The Me tab's wallet entry opens the terms; agreeing opens the wallet account and its home page. */
    private static BalanceWalletActivity openWallet() throws Exception {
        // The terms screen is built with an explicit intent. The "确认开通" view is found by its text
        // and clicked. Once the screen finishes, the activity it started must be the wallet home,
        // which is then built from that same intent so its extras carry over.
        BalanceWalletAuthorizationActivity terms = Robolectric.buildActivity(BalanceWalletAuthorizationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BalanceWalletAuthorizationActivity.class)).setup().get();
        ListRows.find(terms.findViewById(android.R.id.content), "确认开通").performClick();
        AppLogin.waitUntil(terms::isFinishing);
        Intent home = shadowOf(terms).getNextStartedActivity();
        assertEquals(BalanceWalletActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(BalanceWalletActivity.class, home).setup().get();
    }

    @Test
    public void agreeingToTheTermsOpensAnEmptyWallet() throws Exception {
        signIn("13800006301");
        BalanceWalletActivity wallet = openWallet();
        TextView balance = wallet.findViewById(R.id.wallet_txt_balance);
        // A newly opened wallet is polled until its balance label reads "0".
        AppLogin.waitUntil(() -> balance.getText().toString().equals("0"));
    }

    /** The wallet's phone check sends its code to the signed-in phone as it opens. */
    @Test
    public void thePhoneCheckSendsACodeToTheSignedInPhone() throws Exception {
        signIn("13800006351");
        Robolectric.buildActivity(LlVerifyPhoneActivity.class).setup();
        assertNotNull(standIn.smsCode("13800006351"));
    }

    @Test
    public void aRechargeStaysUnpaid() throws Exception {
        signIn("13800006401");
        BalanceWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.wallet_btn_recharge).performClick();
        // The recharge screen is built from the intent the wallet home started.
        Intent next = shadowOf(wallet).getNextStartedActivity();
        BalanceRechargeActivity recharge = Robolectric.buildActivity(BalanceRechargeActivity.class, next).setup().get();
        ((TextView) recharge.findViewById(R.id.edt_custom)).setText("20");
        recharge.findViewById(R.id.btn_pay).performClick();
        // The pay tap answers asynchronously, so the test waits for the next started activity
        // before taking it.
        AppLogin.waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        Intent result = shadowOf(recharge).getNextStartedActivity();
        assertEquals(BalanceStateActivity.class.getName(), result.getComponent().getClassName());
        // The billing provider's cashier answers unpaid: the result page says the recharge failed.
        assertFalse(result.getBooleanExtra("SUCCESS", true));
        // The typed "20" comes back formatted with two decimals.
        assertEquals("20.00", result.getStringExtra("AMOUNT"));
    }

    @Test
    public void aRedPacketIsOrderedButTheCashierLeavesItUnpaid() throws Exception {
        // The friend's phone signs in first only to obtain its account, and the second sign-in is
        // the one that acts.
        String friend = signIn("13800006502");
        signIn("13800006501");
        openWallet();
        // The chat's red-packet action starts the screen for the conversation's peer.
        android.app.Activity chat = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MergedSendRedPacketActivity.startActivity(chat, friend, true, 0, false);
        // The send screen is started for a result, so its intent is taken from the for-result
        // queue.
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        MergedSendRedPacketActivity send = Robolectric.buildActivity(MergedSendRedPacketActivity.class, intent).setup().get();
        // Runs pending start-up work before the amount is typed.
        AppLogin.settle();
        ((TextView) send.findViewById(R.id.edt_crash)).setText("8.88");
        send.findViewById(R.id.btn_pay).performClick();

        // The cashier's unpaid answer shows as a toast, and the send screen stays open.
        AppLogin.waitUntil(() -> WalletPay.UNPAID.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
    }

    /**
     * Ignores both outcomes. Callers wait on the resulting state, such as friend info appearing
     * locally, rather than on this callback.
     */
    private static final GeneralCallback NO_REPLY = new GeneralCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFail(int errCode, String errMsg) {
        }
    };

    /** Runs one of the app's calls and gives what its callback got. */
    private static <T> T call(java.util.function.Consumer<ServerApi.ResultCallback<T>> request) throws Exception {
        // A one-element array lets the callback store its answer. Null means no answer yet, so a
        // success value must be non-null for the wait to end.
        Object[] got = new Object[1];
        request.accept(new ServerApi.ResultCallback<T>() {
            @Override
            public void onSuccess(T value) {
                got[0] = value;
            }

            @Override
            public void onFailed(String code, String msg) {
                // A failure is stored rather than thrown, so that the waiting thread raises it,
                // with the server's code and message joined by a space.
                got[0] = new AssertionError(code + " " + msg);
            }
        });
        AppLogin.waitUntil(() -> got[0] != null);
        if (got[0] instanceof AssertionError) {
            throw (AssertionError) got[0];
        }
        // The unchecked cast holds because only onSuccess stores a non-error value, and that value
        // has type T.
        @SuppressWarnings("unchecked") T value = (T) got[0];
        return value;
    }

    /** The red-packet row of a chat (type 0: 1:1, 1: group) as the receiver's phone holds it. */
    private static QueryMessageBean redPacketRow(int type, String sender, String convId, String text, String order) {
        // Builds the stored message the receiver's chat would hold for a red packet.
        QueryMessageBean row = new QueryMessageBean();
        row.type = type;
        row.from = sender;
        row.convId = convId;
        row.sendTime = System.currentTimeMillis();
        // The text and the order are inserted without escaping, so they must not contain quotes.
        // For text "lucky" and order X the content is {"content":"lucky","redpackageinfo":"X"}.
        row.content = "{\"content\":\"" + text + "\",\"redpackageinfo\":\"" + order + "\"}";
        return row;
    }

    /** Taps the red-packet row of the chat: gives the screen it starts. */
    private static Intent tapRow(android.app.Activity chat, QueryMessageBean row) throws Exception {
        // Passes the row as a chat tap would, with null for the last two arguments, then waits for
        // the screen the tap starts.
        SxyRedPacketSkipManager.skipToRedPacket(chat, row, null, null);
        AppLogin.waitUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
        return shadowOf(chat).getNextStartedActivity();
    }

    /** Taps the row and then 开 on the packet: gives the screen that follows. */
    private static Intent openFromRow(android.app.Activity chat, QueryMessageBean row) throws Exception {
        AcceptSxyRedPacketActivity accept = Robolectric.buildActivity(AcceptSxyRedPacketActivity.class,
                tapRow(chat, row)).setup().get();
        // Taps the open control on the packet screen that the row tap started.
        accept.findViewById(R.id.iv_open_redpacket).performClick();
        AppLogin.waitUntil(() -> {
            // Each poll runs 500 ms of main-looper time, so work posted with a delay after the
            // open tap gets to run.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return shadowOf(accept).peekNextStartedActivity() != null;
        });
        return shadowOf(accept).getNextStartedActivity();
    }

    @Test
    public void aPaidRedPacketIsOpenedFromTheChatRow() throws Exception {
        // The receiver signs in first to get an account and a wallet, then the sender signs in and
        // acts.
        String receiver = signInWithWallet("13800006602");
        String sender = signInWithWallet("13800006601");
        // The sender's friend request is accepted later by the receiver, after which the receiver
        // holds the sender's friend info.
        ChatManager.Instance().sendFriendRequest(receiver, "", NO_REPLY);
        // Creates the red-packet order through the API and returns its token.
        String order = call(cb -> SxyRedPacketApi.sendRedPacket("1", "8.88", "", "", receiver, "lucky", "", cb));
        // The billing provider (code of the tests, not the app's stand-in) reports this order paid.
        StandInCalls.post(standIn, "sxywallet/notify", "token=" + order + "&status=SUCCESS");

        // The receiver signs in again and becomes the acting account.
        signIn("13800006602");
        List<FriendRequestBean> requests = new ArrayList<>();
        ChatManager.Instance().getFriendRequestList(new GetFriendRequestListCallBack() {
            @Override
            public void onSuccess(List<FriendRequestBean> list) {
                requests.addAll(list);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
            }
        });
        AppLogin.waitUntil(() -> !requests.isEmpty());
        ChatManager.Instance().agreeFriendRequest(requests.get(0).getRequest_id(), NO_REPLY);
        // The row is opened only once the sender's friend info is stored locally.
        AppLogin.waitUntil(() -> ChatManager.Instance().getLocalFriendInfo(sender) != null);

        // In a one-to-one chat the conversation id is the sender's account.
        QueryMessageBean row = redPacketRow(0, sender, sender, "lucky", order);
        android.app.Activity chat = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Intent details = openFromRow(chat, row);
        assertEquals(SxyRedPacketMessageActivity.class.getName(), details.getComponent().getClassName());
        Robolectric.buildActivity(SxyRedPacketMessageActivity.class, details).setup();
        // The receiver's balance holds the whole packet once it is opened.
        assertEquals("8.88", call(RedPacketApi::queryBalance).getResultData().getBalance().toPlainString());
        // Tapping the row again goes straight to who got what: the packet is opened.
        assertEquals(SxyRedPacketMessageActivity.class.getName(), tapRow(chat, row).getComponent().getClassName());
        // Someone else's tap on the same row (a forwarded card) is refused with the server's notice.
        signIn("13800006603");
        // A third account taps the same row and gets the server's refusal as a toast.
        SxyRedPacketSkipManager.skipToRedPacket(chat, row, null, null);
        AppLogin.waitUntil(() -> "no such red packet".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A group red packet's shares go to the group's members, each once; a member without a wallet sees its terms. */
    @Test
    public void aGroupRedPacketIsSharedAmongItsMembers() throws Exception {
        // Carl signs in without opening a wallet, and Bea opens one. The third sign-in makes
        // 13800006801 the acting sender, whose account is read back from AppPrefs.
        String carl = signIn("13800006803");
        String bea = signInWithWallet("13800006802");
        signInWithWallet("13800006801");
        String gid = com.jalrino.talk.testing.OtherUser.appUser(standIn).groupWithAccounts("Lunch", bea, carl);
        String sender = com.jalrino.talk.ui.account.AppPrefs.getAccount();
        // The packet is 1.00 for the group, and Bea's share is checked below as 0.50, half of it.
        String order = call(cb -> SxyRedPacketApi.sendRedPacket("2", "1.00", "2", gid, "", "for lunch", "", cb));
        StandInCalls.post(standIn, "sxywallet/notify", "token=" + order + "&status=SUCCESS");

        QueryMessageBean row = redPacketRow(1, sender, gid, "for lunch", order);
        signIn("13800006802");
        // The group's row needs the sender's friend info, which a group member has not fetched
        // yet.
        meet(sender);
        android.app.Activity chat = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertEquals(SxyRedPacketMessageActivity.class.getName(), openFromRow(chat, row).getComponent().getClassName());
        // Bea's balance is 0.50 after opening.
        assertEquals("0.50", call(RedPacketApi::queryBalance).getResultData().getBalance().toPlainString());
        // Her second tap shows who got what; she cannot take a second share.
        assertEquals(SxyRedPacketMessageActivity.class.getName(), tapRow(chat, row).getComponent().getClassName());

        signIn("13800006803");
        // Carl has no wallet, so the row tap takes him to the wallet terms instead of the packet.
        assertEquals(BalanceWalletAuthorizationActivity.class.getName(), tapRow(chat, row).getComponent().getClassName());
    }

    /** The group chat's rows look up a sender the user has not met. */
    private static void meet(String sender) throws Exception {
        // The reply is ignored, and the wait below checks the local cache, which is what the group
        // rows read.
        ChatManager.Instance().getRemoteFriendInfo(sender, new com.selbelia.mpImSdk.Remote.GetFriendInfoCallBack() {
            @Override
            public void onSuccess(com.selbelia.mpImSdk.DataBase.Entities.FriendBean friend) {
            }

            @Override
            public void onFail(int errCode, String errMsg) {
            }
        });
        AppLogin.waitUntil(() -> ChatManager.Instance().getLocalFriendInfo(sender) != null);
    }

    /** A group's exclusive red packet pays the member it is for; another member sees who got it. */
    @Test
    public void anExclusiveRedPacketPaysOnlyItsMember() throws Exception {
        String carl = signInWithWallet("13800006813");
        String bea = signInWithWallet("13800006812");
        signInWithWallet("13800006811");
        String gid = com.jalrino.talk.testing.OtherUser.appUser(standIn).groupWithAccounts("Tea", bea, carl);
        String sender = com.jalrino.talk.ui.account.AppPrefs.getAccount();
        // Creates an exclusive packet of 2.00 that names Bea as its member.
        String order = call(cb -> SxyRedPacketApi.sendRedPacket("3", "2.00", "", gid, bea, "for Bea", "", cb));
        StandInCalls.post(standIn, "sxywallet/notify", "token=" + order + "&status=SUCCESS");
        QueryMessageBean row = redPacketRow(1, sender, gid, "for Bea", order);
        // The content has a single "}" at its end, so the replace adds the field there. For
        // example, {"content":"for Bea","redpackageinfo":"X"} becomes {"content":"for
        // Bea","redpackageinfo":"X","specified":"<bea>"}.
        row.content = row.content.replace("}", ",\"specified\":\"" + bea + "\"}");

        signIn("13800006812");
        meet(sender);
        android.app.Activity chat = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertEquals(SxyRedPacketMessageActivity.class.getName(), openFromRow(chat, row).getComponent().getClassName());
        // Bea receives the whole 2.00.
        assertEquals("2.00", call(RedPacketApi::queryBalance).getResultData().getBalance().toPlainString());

        signIn("13800006813");
        // Carl's tap shows who got the packet, and his balance stays "0".
        assertEquals(SxyRedPacketMessageActivity.class.getName(), tapRow(chat, row).getComponent().getClassName());
        assertEquals("0", call(RedPacketApi::queryBalance).getResultData().getBalance().toPlainString());
    }

    @Test
    public void theWalletWaitsForARealNameCheckThatTheFaceCheckRefuses() throws Exception {
        signIn("13800006901");
        // The Me tab's wallet entry asks an unverified user to verify first.
        android.app.Activity me = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The verification screen is started for a result, with 1 and false as its arguments and
        // the wallet terms as the screen to follow.
        CxAuthenticationStateActivity.startActivity(me, 1, false, BalanceWalletAuthorizationActivity.class);
        CxAuthenticationStateActivity check = Robolectric.buildActivity(CxAuthenticationStateActivity.class,
                shadowOf(me).getNextStartedActivityForResult().intent).setup().get();
        // An unverified account shows the wallet_auth_none state text.
        assertEquals(check.getString(R.string.wallet_auth_none), ((TextView) check.findViewById(R.id.wallet_txt_state)).getText().toString());
        check.findViewById(R.id.wallet_btn_start).performClick();

        // The server hands out a face-check order; the face SDK refuses, so the wallet stays closed.
        AppLogin.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录刷脸sdk失败"));
        assertFalse(check.isFinishing());
    }

    @Test
    public void aTransferIsOrderedUnpaidAndAPaidOneWaitsForTheReceiver() throws Exception {
        String receiver = signIn("13800006702");
        signIn("13800006701");
        openWallet();
        // The chat's transfer action opens the transfer screen for the conversation's peer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class).putExtra("mSessionID", receiver);
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
        ((TextView) transfer.findViewById(R.id.wallet_edt_amount)).setText("5");
        transfer.findViewById(R.id.wallet_btn_confirm).performClick();
        // The screen's own payment gets the unpaid answer and the screen stays open.
        AppLogin.waitUntil(() -> WalletPay.UNPAID.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(transfer.isFinishing());

        // A second transfer is created through the service and then marked paid by the notify
        // post.
        String order = call(cb -> TransferService.INSTANCE.createTransfer(receiver, "5", "rent", cb));
        StandInCalls.post(standIn, "sxywallet/notify", "token=" + order + "&status=SUCCESS");
        signIn("13800006702");
        // What the receiver's transfer row does on a tap: query the transfer, open its state.
        TransferStateEntity state = call(cb -> TransferService.INSTANCE.queryTransferState(order, cb));
        TransferStateActivity screen = Robolectric.buildActivity(TransferStateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransferStateActivity.class)
                        .putExtra("transferInfo", order).putExtra("transferDetails", state)).setup().get();
        // A paid transfer that the receiver has not yet accepted shows "待收款".
        assertEquals("待收款", ((TextView) screen.findViewById(R.id.wallet_txt_state)).getText().toString());
    }
}
