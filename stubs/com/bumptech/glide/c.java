// Stand-in for Glide 4's Glide under its R8-shortened name com.bumptech.glide.c: a(Context) =
// get(Context) with a() = clearDiskCache (off the main thread) and b() = clearMemory;
// a(Activity), a(View) and e(Context) = with(...).
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class c {
    private final Context context;

    private c(Context context) {
        this.context = context;
    }

    public static c a(Context context) {
        Context app = context.getApplicationContext();
        return new c(app != null ? app : context);
    }

    public static j_2 a(Activity activity) {
        return Glide.with(activity);
    }

    public static j_2 a(View view) {
        return Glide.with(view);
    }

    public static j_2 e(Context context) {
        return Glide.with(context);
    }

    public void a() {
        Engine.clearDiskCache(context);
    }

    public void b() {
        Engine.MEMORY.evictAll();
    }
}
