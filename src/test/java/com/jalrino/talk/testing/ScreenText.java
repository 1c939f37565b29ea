package com.jalrino.talk.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what a person sees on a screen: the shown view whose text is (or contains) a string. */
public final class ScreenText {
    private ScreenText() {
    }

    /** The first visible TextView (or Button) under root whose text contains text, or null. */
    public static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible view of the given type under root, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible view under root with this content description, or null. */
    public static View described(View root, String description) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (description.contentEquals(String.valueOf(root.getContentDescription()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = described(((ViewGroup) root).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Measures and lays out a list at phone size, so that its rows exist. */
    public static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The next screen started (from this activity or before it) that is of the given class, or null. */
    public static android.content.Intent started(android.app.Activity from, Class<?> screen) {
        android.content.Intent next;
        do {
            next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !screen.getName().equals(next.getComponent().getClassName())));
        return next;
    }
}
