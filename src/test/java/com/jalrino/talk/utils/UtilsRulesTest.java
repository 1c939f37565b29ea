/*
 * Robolectric tests that fix the behaviour of the shared utilities. Error codes are turned into
 * user text through three entry points. Values are stored in the "config" preferences and read
 * back. Message text is parsed and trimmed, an SMS verification code is pulled from a hand-built
 * PDU, and date strings are formatted.
 */
package com.jalrino.talk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.jalrino.talk.testing.StandIn;
import com.jalrino.talk.ui.square.bean.SquareHomeData.ResultDataBean.UserBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Rules of the shared utils the jobs rest on: error texts, the "config" settings, message text. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once before any test; the handle is not kept because no test here signs in.
        StandIn.start();
    }

    @Test
    public void resultCodesBecomeTheUsersMessage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("参数错误", ErrorMessageResolver.getInstance(context).getMessage(414));
        assertEquals("操作频繁，请稍后再试", ErrorMessageHelper.from(context).resolve(20066));
        // An unmapped code falls back to a generic text with the number appended, so code 12
        // yields text ending in "12".
        assertEquals("未知错误，错误码：12", ErrorMessageResolver.from(context).messageFor(12));
    }

    @Test
    public void squareSettingsRoundTripAndLogoutClearsThem() {
        Context context = RuntimeEnvironment.getApplication();
        UserBean user = new UserBean();
        user.setAccid("acc-7");
        // RecommandFragment stores the user's square state; the square pages and settings read it back.
        PrefsUtils.putValue(context, "fen_shen_user_info", Collections.singletonList(user));
        PrefsUtils.putValue(context, "like_notify", 1);
        PrefsUtils.putValue(context, "status", "1");
        // An int stored with putValue reads back through PreferenceUtils.getInt, so both helpers
        // must share one file and key.
        assertEquals(1, PreferenceUtils.getInt(context, "like_notify"));
        // The string "1" reads back as the int 1, so getIntValue also accepts a stored string.
        assertEquals(1, PrefsUtils.getIntValue(context, "status"));
        List<UserBean> read = PrefsUtils.getList(context, "fen_shen_user_info", UserBean.class);
        assertEquals("acc-7", read.get(0).getAccid());

        // Logout clears the "config" file; the switches fall back to their defaults.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(0, PrefsUtils.getInt(context, "like_notify"));
        // A missing key yields an empty list, not null.
        assertTrue(PrefsUtils.getList(context, "fen_shen_user_info", UserBean.class).isEmpty());
        assertTrue(PrefsUtils.getBoolean(context, "notify", true));
    }

    @Test
    public void plainTextMessagesShowAsTypedAndPinnedSummariesStayOneLine() {
        // The chat list reads every text message through the quote parser, short ones included.
        assertEquals("hi", MessageContentParser.extractText("hi"));
        assertEquals("ok", MessageContentParser.toPlainText("ok"));
        assertEquals("see you tomorrow", MessageContentParser.extractText("see you tomorrow"));
        // A CR, LF and tab in a row collapse to one space, and the trailing space is dropped:
        // "a\r\n\tb " becomes "a b".
        assertEquals("a b", MessageContentParser.sanitizeSummary("a\r\n\tb "));
        String longLine = String.join("", Collections.nCopies(80, "好"));
        // 80 characters are cut to 72.
        assertEquals(72, MessageContentParser.sanitizeSummary(longLine).length());
    }

    @Test
    public void anSmsCodeReachesTheListenerWithItsLeadingZero() {
        List<Object> codes = new ArrayList<>();
        SmsReceiver receiver = new SmsReceiver();
        // codes collects every value the receiver hands to its listener.
        receiver.call(codes::add);
        // An SMS-DELIVER from 10086 in UCS-2, stamped now (UTC).
        ZonedDateTime t = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneOffset.UTC);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        for (int b : new int[] {0x00, 0x04, 0x05, 0x81, 0x01, 0x80, 0xF6, 0x00, 0x08}) pdu.write(b);
        for (int v : new int[] {t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond(), 0}) {
            // Each field is written as two decimal digits, low digit in the high nibble: year 26
            // becomes 0x62, month 9 becomes 0x90.
            pdu.write((v % 10) << 4 | v / 10);
        }
        byte[] text = "验证码 012345，5分钟内有效".getBytes(StandardCharsets.UTF_16BE);
        // In UTF-16BE each of these characters takes two bytes, so the length byte written here is
        // twice the character count.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("pdus", new Object[] {pdu.toByteArray()}));
        // Exactly one value arrives, as the string "012345", with its leading zero kept.
        assertEquals(Collections.singletonList("012345"), codes);
    }

    @Test
    public void theCurrentTimeHelpersTellTheTimeOfTheCall() throws Exception {
        DateUtils.currentDateTime();
        // The first call is made before the sleep, so a helper that returned a cached time from
        // that call would fail the checks below.
        Thread.sleep(1100);
        // Milliseconds are dropped because the format has whole seconds only: 12:00:05.700 becomes
        // 12:00:05.000.
        long thisSecond = new Date().getTime() / 1000 * 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertTrue(format.parse(DateUtils.currentDateTime()).getTime() >= thisSecond);
        assertTrue(format.parse(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss")).getTime() >= thisSecond);
    }

    @Test
    public void aDateIsReformattedWithTwoDigitMonthAndDay() {
        // A single-digit month and day are padded to two digits each.
        assertEquals("2026-01-05", DateUtils.reformatDate("2026-1-5"));
    }
}
