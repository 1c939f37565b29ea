// Stand-in for the app build's com.luck.picture.lib.tools.SystemBarSafeArea: pads a view by the
// system-bar insets that reach a root view (the status bar on top and / or the navigation bar at
// the bottom), on top of the view's own padding.
package com.luck.picture.lib.tools;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class SystemBarSafeArea {

    private SystemBarSafeArea() {
    }

    public static void install(View root, final View target, final boolean applyTop, final boolean applyBottom) {
        if (root == null || target == null) {
            return;
        }
        final int left = target.getPaddingLeft();
        final int top = target.getPaddingTop();
        final int right = target.getPaddingRight();
        final int bottom = target.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int insetTop = applyTop ? insets.getSystemWindowInsetTop() : 0;
                int insetBottom = applyBottom ? insets.getSystemWindowInsetBottom() : 0;
                target.setPadding(left, top + insetTop, right, bottom + insetBottom);
                return insets;
            }
        });
        ViewCompat.requestApplyInsets(root);
    }
}
