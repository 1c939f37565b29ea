// Stand-in for Glide 4's com.bumptech.glide.Glide (com.github.bumptech.glide:glide): the entry
// point; with(...) gives the RequestManager of an activity, fragment, view or context, and
// get(Context) the instance whose clearDiskCache (off the main thread) and clearMemory empty the caches.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class Glide {
    private final Context context;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide get(Context context) {
        Context app = context.getApplicationContext();
        return new Glide(app != null ? app : context);
    }

    /**
     * This stub has no thread check, whereas Glide throws when clearDiskCache is called on the
     * main thread.
     */
    public void clearDiskCache() {
        Engine.clearDiskCache(context);
    }

    /**
     * Glide asserts the main thread for clearMemory, while this stub empties the memory LRU from
     * any thread.
     */
    public void clearMemory() {
        Engine.MEMORY.evictAll();
    }


    public static RequestManager with(Context context) {
        if (context == null) {
            throw new NullPointerException("You cannot start a load on a not yet attached View or a"
                    + " Fragment where getActivity() returns null");
        }
        return new RequestManager(owner(context));
    }

    public static RequestManager with(Activity activity) {
        return with((Context) activity);
    }

    public static RequestManager with(FragmentActivity activity) {
        return with((Context) activity);
    }

    public static RequestManager with(Fragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            throw new NullPointerException("You cannot start a load on a fragment before it is"
                    + " attached or after it is destroyed");
        }
        return with(context);
    }

    public static RequestManager with(View view) {
        return with(view.getContext());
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
