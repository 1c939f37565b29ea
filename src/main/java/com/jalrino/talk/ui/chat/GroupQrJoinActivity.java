/*
 * Shows a centred placeholder text, then passes the intent's group id and QR token to
 * GroupQrJoinHelper.joinGroupByQr. It does this only when the "actor" extra equals the current
 * ChatManager user id; otherwise it closes at once.
 */
package com.jalrino.talk.ui.chat;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;

public final class GroupQrJoinActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        TextView text = new TextView(this);
        text.setText("正在确认群组资料…");
        text.setGravity(android.view.Gravity.CENTER);
        text.setTextColor(ContextCompat.getColor(this, R.color.im_text_primary));
        text.setBackgroundColor(ContextCompat.getColor(this, R.color.im_background));
        setContentView(text);
        String actor = getIntent().getStringExtra("actor");
        // A missing actor also closes the screen, and the return keeps the join from starting.
        if (actor == null || !actor.equals(ChatManager.Instance().getUserId())) {
            finish();
            return;
        }
        com.jalrino.talk.utils.GroupQrJoinHelper.joinGroupByQr(this,
                getIntent().getStringExtra("gid"),
                getIntent().getStringExtra("qrToken"));
    }
}
