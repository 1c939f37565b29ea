/*
 * Drives a verification-code button through a countdown. While the timer ticks, the TextView is
 * unclickable and shows the seconds left. On finish or reset it becomes clickable again with its
 * label restored.
 */
package com.jalrino.talk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;

public class VerifyCodeTimer extends CountDownTimer {

    private TextView textView;

    Context context;

    public VerifyCodeTimer(TextView textView, long millisInFuture, long countDownInterval, Context context) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.context = context;
    }

    /**
     * Leaves textView and context null, so the timer runs but every callback skips its view
     * updates.
     */
    public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long l) {
        if (textView != null) {
            textView.setClickable(false);
            // Integer division truncates, e.g. 59500 ms left shows 59.
            textView.setText("重新获取(" + l / 1000 + ")");
            textView.setTextColor(ContextCompat.getColor(context, R.color.bt_default));
        }
    }

    /**
     * 重置获取验证码按钮
     */
    public void reset(){
        
        // Cancelling first stops pending ticks from overwriting the restored label.
        cancel();

        if (textView!=null){
            textView.setText("获取验证码");
            textView.setClickable(true);
            textView.setTextColor(ContextCompat.getColor(context,R.color.bt_default));
        }
        
    }

    @Override
    public void onFinish() {
        if (textView != null) {
            textView.setText("重新获取");
            textView.setClickable(true);
            textView.setTextColor(ContextCompat.getColor(context, R.color.bt_change));
        }
    }
}
