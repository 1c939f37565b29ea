package com.jalrino.talk.utils;

import android.content.Context;
import android.widget.TextView;

/** The "get code" button countdown; it behaves as {@link VerifyCodeTimer}. */
public class CodeCountDown extends VerifyCodeTimer {

    public CodeCountDown(TextView textView, long millisInFuture, long countDownInterval, Context context) {
        super(textView, millisInFuture, countDownInterval, context);
    }
}
