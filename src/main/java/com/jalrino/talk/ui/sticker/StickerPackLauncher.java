/*
 * Starts StickerPackActivity from any context; launch simply delegates to startPackActivity.
 */
package com.jalrino.talk.ui.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Launches the sticker-pack manager. */
public final class StickerPackLauncher {
    public static void launch(Context context) {
        startPackActivity(context);
    }

    public static void startPackActivity(Context context) {
        Intent intent = new Intent(context, StickerPackActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, while
        // an Activity keeps its own task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
