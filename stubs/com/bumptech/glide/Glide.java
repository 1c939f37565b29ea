// Stand-in for Glide 4's com.bumptech.glide.Glide (com.github.bumptech.glide:glide): the entry
// point; with(...) gives the RequestManager of an activity, fragment, view or context (a(Activity)
// is with(Activity) under the name the app's other build uses).
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class Glide {

    public static j_2 with(Context context) {
        if (context == null) {
            throw new NullPointerException("You cannot start a load on a not yet attached View or a"
                    + " Fragment where getActivity() returns null");
        }
        return new j_2(owner(context));
    }

    public static j_2 with(Activity activity) {
        return with((Context) activity);
    }

    public static j_2 with(FragmentActivity activity) {
        return with((Context) activity);
    }

    public static j_2 with(Fragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            throw new NullPointerException("You cannot start a load on a fragment before it is"
                    + " attached or after it is destroyed");
        }
        return with(context);
    }

    public static j_2 with(View view) {
        return with(view.getContext());
    }

    public static j_2 a(Activity activity) {
        return with(activity);
    }

    /** The activity behind a context, else the application. */
    static Context owner(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) return current;
            current = ((ContextWrapper) current).getBaseContext();
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
