// Stand-in for Glide 4's Glide under another R8-shortened name, com.bumptech.glide.b, as one of the
// app's builds calls it: a(View) and a(Activity) = with(...).
package com.bumptech.glide;

import android.app.Activity;
import android.view.View;

public final class b {
    private b() {
    }

    public static j_2 a(View view) {
        return Glide.with(view);
    }

    public static j_2 a(Activity activity) {
        return Glide.with(activity);
    }
}
