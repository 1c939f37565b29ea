/*
 * Receives push-notification taps and forwards them to the main screen with the conversation to
 * open. onCreate reads the conversation id and type from the intent's URI query first and falls
 * back to intent extras when the URI gives no id. route() sends the user to the splash screen when
 * there is no id or no IM token, otherwise to MainActivity with the id and type as extras. The
 * activity finishes right after routing.
 */
package com.jalrino.talk.ui.cxim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.main.activity.SplashActivity;

public class PushRouterActivity extends Activity {
    private static final String logTag = "PushRouterActivity";
    public static final String EXTRA_CONV_ID = "convId";
    public static final String EXTRA_CONV_TYPE = "convType";

    /**
     * " 3 " parses to 3; null, empty or non-numeric text such as "abc" gives 0.
     */
    private static int parseIntOrZero(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException ignored) {
            return 0;
        }

    }

    public static void route(Context context, String convId, int convType) {
        if (context == null) {
            return;
        }
        // Without a conversation id or an IM token there is nothing to open, so the app is started
        // from its splash screen.
        if (TextUtils.isEmpty(convId) || TextUtils.isEmpty(UserPrefs.getImToken())) {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity instance below it; NEW_TASK is needed because
        // the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_CONV_ID, convId);
        intent.putExtra(EXTRA_CONV_TYPE, convType);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    String convId = null;
    int convType = 0;
    if (intent != null) {
        Uri data = intent.getData();
        if (data != null) {
            // A missing convType query parameter leaves the type at 0.
            convId = data.getQueryParameter(EXTRA_CONV_ID);
            String typeStr = data.getQueryParameter(EXTRA_CONV_TYPE);
            convType = parseIntOrZero(typeStr);
        }

        // Extras are consulted only when the URI gave no id; a type parsed from the URI is kept
        // unless the extras also carry one.
        if (TextUtils.isEmpty(convId)) {
            convId = intent.getStringExtra(EXTRA_CONV_ID);
            if (intent.hasExtra(EXTRA_CONV_TYPE)) {
                // The type extra may arrive as a number or as text, so both are accepted and
                // anything unparseable becomes 0.
                Object typeObj = intent.getExtras() == null ? null : intent.getExtras().get(EXTRA_CONV_TYPE);
                if (typeObj instanceof Number) {
                    convType = ((Number) typeObj).intValue();
                } else {
                    String typeStr = typeObj == null ? null : String.valueOf(typeObj);
                    convType = parseIntOrZero(typeStr);
                }
            }
        }
    }

    // Runs even when the intent is null, in which case route() falls through to the splash screen.
    route(this, convId, convType);
    finish();
    }
}
