package com.jalrino.talk.ui.square.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells an activity when the soft keyboard opens or closes. The visible part of the window is
 * compared with the root view's height after each layout: a drop of more than 200 px counts as the
 * keyboard showing, with the drop as its height. The listener is dropped with the window.
 */
public final class KeyboardWatcher {
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private KeyboardWatcher() {
    }

    public interface KeyboardListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public static void register(Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int shownHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight() - visible.bottom;
                if (height > MIN_KEYBOARD_HEIGHT && shownHeight == 0) {
                    shownHeight = height;
                    listener.keyBoardShow(height);
                } else if (height <= MIN_KEYBOARD_HEIGHT && shownHeight != 0) {
                    int previous = shownHeight;
                    shownHeight = 0;
                    listener.keyBoardHide(previous);
                }
            }
        });
    }
}
