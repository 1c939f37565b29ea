/*
 * Turns a tapped push into a conversation launch. onCreate reads the conversation id and type from
 * the Intent. route then sends them to MainActivity, or to SplashActivity when the id or IM token
 * is missing, and the activity finishes. route is public and static, so other callers can apply
 * the same decision with any Context.
 */
package com.jalrino.talk.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.main.activity.SplashActivity;

/**
 * 推送点击的中转 Activity：从 Intent 中解析目标会话，交给 {@link MainActivity} 或启动页处理。
 */
public class PushRouterActivity extends Activity {
    private static final String TAG = "PushRouterActivity";
    /**
     * The same key names are read from Uri query parameters and from extras, and are written as
     * extras for MainActivity.
     */
    public static final String EXTRA_CONV_ID = "convId";
    public static final String EXTRA_CONV_TYPE = "convType";

    /** 解析整数，空或非法时返回 0。 */
    private static int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            // Trims before parsing, so " 2 " gives 2, while "abc" or an out-of-range number gives
            // 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void route(Context context, String convId, int convType) {
        if (context == null) {
            return;
        }
        // 缺少会话 ID 或 IM token 时交给启动页处理。
        if (TextUtils.isEmpty(convId) || TextUtils.isEmpty(AppPrefs.getImToken())) {
            Intent launch = new Intent(context, SplashActivity.class);
            // NEW_TASK is needed because route may be called with a non-Activity Context.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and removes the activities above
        // it before the extras are delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_CONV_ID, convId);
        intent.putExtra(EXTRA_CONV_TYPE, convType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String convId = null;
        // 0 is the fallback type when neither the Uri nor the extras supply one.
        int convType = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // 优先用 Uri 参数，再回落到 Extra。
            Uri data = intent.getData();
            if (data != null) {
                convId = data.getQueryParameter(EXTRA_CONV_ID);
                convType = parseIntOrZero(data.getQueryParameter(EXTRA_CONV_TYPE));
            }
            // Extras are consulted only if the Uri gave no id. A type taken from the Uri is kept
            // unless the extras also carry one.
            if (TextUtils.isEmpty(convId)) {
                convId = intent.getStringExtra(EXTRA_CONV_ID);
                // convType 可能以数字或字符串形式传入。
                if (intent.hasExtra(EXTRA_CONV_TYPE)) {
                    Object rawType = intent.getExtras() == null
                            ? null : intent.getExtras().get(EXTRA_CONV_TYPE);
                    // An Integer or Long 3 is used through intValue, while the String "3" goes
                    // through parseIntOrZero; a missing or null value gives 0.
                    convType = rawType instanceof Number
                            ? ((Number) rawType).intValue()
                            : parseIntOrZero(rawType == null ? null : String.valueOf(rawType));
                }
            }
        }

        route(this, convId, convType);
        // 本 Activity 只是中转，路由完成即销毁自身。
        finish();
    }
}
