package com.jalrino.talk.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what a screen shows: lays a list out at a phone's size and looks for a row's text. */
public final class ListRows {
    private ListRows() {
    }

    /** The row of list that shows text, waiting while the app's requests answer. */
    public static View row(ViewGroup list, String text) throws Exception {
        View[] found = new View[1];
        AppLogin.waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits, moving the main looper's clock on, until the list laid out at a phone's size meets the condition. */
    public static void awaitWithClock(View list, java.util.function.Predicate<View> condition) throws Exception {
        Screens.waitWithClock(() -> {
            ScreenText.layout(list);
            return condition.test(list);
        });
    }

    /** The text view inside v that shows text exactly, or null. */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether v or a view inside it shows text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
