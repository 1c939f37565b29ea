package com.jalrino.talk.testing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what a person sees on a screen: the first shown TextView whose text contains a string. */
public final class Views {
    private Views() {
    }

    public static TextView text(View root, String part) {
        if (root instanceof TextView && root.isShown()
                && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits (running the looper) until the screen shows the text, and returns its view. */
    public static TextView await(Activity activity, String part) throws Exception {
        View root = activity.getWindow().getDecorView();
        try {
            AppLogin.waitUntil(() -> {
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                return text(root, part) != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("\"" + part + "\" not shown on " + activity.getClass().getSimpleName()
                    + ": " + texts(root));
        }
        return text(root, part);
    }

    /** The screen the activity started next, built and shown as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        try {
            AppLogin.waitUntil(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            throw new AssertionError("no screen started from " + from.getClass().getSimpleName() + ": "
                    + texts(from.getWindow().getDecorView()) + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits (running the looper) until a check of the server's state holds. */
    public static void until(java.util.concurrent.Callable<Boolean> serverState) throws Exception {
        AppLogin.waitUntil(() -> {
            try {
                return serverState.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A person's tap: a moment after the last one (the app drops taps within 500 ms), then a click. */
    public static void tap(View view) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        view.performClick();
    }

    /** All shown texts under root, for failure messages. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root instanceof TextView && root.isShown()) {
            out.append('[').append(((TextView) root).getText()).append(']');
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** All views of the type under root, in layout order. */
    public static <T extends View> java.util.List<T> all(View root, Class<T> type) {
        java.util.List<T> out = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(all(group.getChildAt(i), type));
            }
        }
        return out;
    }

    /** The row (direct child of a list) that holds the view. */
    public static View row(View inList) {
        View v = inList;
        while (v.getParent() instanceof View
                && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
