/*
 * Shows a plain centered status text built in code while a group QR scan from an intent is
 * checked. The join goes ahead only if the intent's actor extra names the signed-in chat user;
 * otherwise the screen closes without reading any other extras.
 */
package com.jalrino.talk.ui.cxim;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.utils.GroupQrJoiner;

/**
 * 扫群二维码意图入口。
 *
 * <p>actor 与当前登录用户不一致时直接结束；一致时交给 GroupQrJoiner 继续处理。</p>
 */
public final class GroupQrJoinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView status = new TextView(this);
        status.setText("正在确认群组资料…");
        status.setGravity(Gravity.CENTER);
        status.setTextColor(ContextCompat.getColor(this, R.color.im_text_primary));
        status.setBackgroundColor(ContextCompat.getColor(this, R.color.im_background));
        setContentView(status);
        // A missing actor extra is null, which fails the check and ends the activity the same way
        // a different user does.
        String actor = getIntent().getStringExtra("actor");
        if (actor != null && actor.equals(ChatManager.Instance().getUserId())) {
            // The gid and qrToken extras are passed on as read, with no null check here.
            GroupQrJoiner.join(this, getIntent().getStringExtra("gid"),
                    getIntent().getStringExtra("qrToken"));
        } else {
            finish();
        }
    }
}
