/*
 * Receives SMS broadcasts and rebuilds each message from the "pdus" extra. For each message
 * stamped less than three minutes ago, it passes the code found by SmsCodeUtils.extractCode to the
 * listener set through call. A listener must be set before a broadcast arrives, or the result is
 * dropped, and a broadcast with several PDUs can call the listener several times.
 */
package com.jalrino.talk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    SmsCodeUtils.CodeListener listener;

    public void call(SmsCodeUtils.CodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null || pdus.length <= 0) {
            return;
        }

        for (Object pdu : pdus) {
            // A null PDU, or one that cannot be parsed, stops the loop, so later PDUs of the same
            // broadcast are skipped.
            if (pdu == null)
                return;
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
            if (smsMessage == null)
                return;
            long smsTime = smsMessage.getTimestampMillis();
            // Example: a message stamped 120000 ms ago gives 120000 < 180000 and is read; one
            // stamped 200000 ms ago is ignored.
            long time = System.currentTimeMillis() - smsTime;
            // 只收三分钟内的短信
            if (time < 3 * 60 * 1000) {
                String body = smsMessage.getDisplayMessageBody();
                // 从短信内容中提取验证码
                String code = SmsCodeUtils.extractCode(body);
                try {
                    // A null or non-numeric code is reported as -1; a code is passed as its digits.
                    Integer.parseInt(code);
                    if (listener != null) {
                        listener.call(code);
                    }
                } catch (NumberFormatException e) {
                    if (listener != null) {
                        listener.call("-1");
                    }
                }
            }
        }
    }
}
