package com.jalrino.talk.ui.friendscircle.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds the text view of a one-line moments row (the row itself or its first TextView). */
final class CircleRowText {
    private CircleRowText() {
    }

    static TextView find(View row) {
        if (row instanceof TextView) return (TextView) row;
        if (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static void set(View row, CharSequence text) {
        TextView view = find(row);
        if (view != null) view.setText(text);
    }
}
