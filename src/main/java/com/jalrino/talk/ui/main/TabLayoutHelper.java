/*
 * Restyles a CommonTabLayout's tabs and sizes the bar. setupTabLayout centers each tab's
 * icon-and-title column and grows the bar height to fit the tallest column. It hangs one listener
 * on four views per tab, so alignIndicator re-places that tab's badge whenever any of them is laid
 * out again. All pixel values come from dpToPx, so they scale with screen density.
 */
package com.jalrino.talk.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.tools.SystemBarSafeArea;
import com.jalrino.tablayout.CommonTabLayout;
import com.jalrino.talk.R;

public final class TabLayoutHelper {

    private TabLayoutHelper() {}

    public static void setupTabLayout(View root, CommonTabLayout ctabLayout) {
        View linTab = root.findViewById(R.id.lin_tab);
        linTab.setBackgroundResource(R.color.im_surface);

        int tabLayoutHeight = dpToPx(root, 64);
        for (int i = 0; i < ctabLayout.getTabCount(); i++) {

            TextView textView = ctabLayout.getTitleView(i);
            ImageView imageView = ctabLayout.getIconView(i);
            // These casts assume the title sits in a LinearLayout inside a RelativeLayout; any
            // other parent type throws ClassCastException.
            LinearLayout llTab = ((LinearLayout) textView.getParent());
            RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams) llTab.getLayoutParams();
            rlLp.topMargin = 0;
            rlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            llTab.setLayoutParams(rlLp);
            LinearLayout.LayoutParams llLp = (LinearLayout.LayoutParams) textView.getLayoutParams();
            llLp.topMargin = 0;
            textView.setLayoutParams(llLp);
            textView.setIncludeFontPadding(false);
            // The arguments add up to icon height + 2dp + title line height + 12dp, with 64dp as
            // the floor. At density 3 with a 72px icon and a 42px line: 72+6+42+36=156, so 192
            // wins; a 120px icon gives 204. A wrap_content icon adds -2.
            tabLayoutHeight = Math.max(
                tabLayoutHeight,
                LayoutMath.maxHeight(
                    dpToPx(root, 64),
                    imageView.getLayoutParams().height,
                    dpToPx(root, 2),
                    textView.getLineHeight(),
                    dpToPx(root, 12)
                )
            );
            final View finalParent = (View) llTab.getParent();
            final View finalView = ctabLayout.getMsgView(i);
            // The badge position depends on all four views, so a layout change in any of them
            // re-runs the same placement.
            finalParent.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> alignIndicator(
                    finalParent,
                    llTab,
                    imageView,
                    finalView
                )
            );
            finalView.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> alignIndicator(
                    finalParent,
                    llTab,
                    imageView,
                    finalView
                )
            );
            llTab.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> alignIndicator(
                    finalParent,
                    llTab,
                    imageView,
                    finalView
                )
            );
            imageView.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> alignIndicator(
                    finalParent,
                    llTab,
                    imageView,
                    finalView
                )
            );
        }

        // Set once after the loop, so the bar takes the tallest tab's height.
        View layoutBottomTab = ctabLayout;
        ViewGroup.LayoutParams layoutBottomTabParams = layoutBottomTab.getLayoutParams();
        layoutBottomTabParams.height = tabLayoutHeight;
        layoutBottomTab.setLayoutParams(layoutBottomTabParams);
        SystemBarSafeArea.install(root, linTab, false, true);
    }

    private static void alignIndicator(
        final View parent,
        final View llMsg,
        final View imageView,
        final View badgeView
    ) {
        // Views not yet measured report width 0, and their positions can't place the badge yet.
        if (parent.getWidth() == 0 || imageView.getWidth() == 0) {
            return;
        }
        // The icon's right edge in the tab row's coordinates, pulled 8dp left. At density 2: tab
        // left 100, icon left 20, width 48 gives 100+20+48-16=152.
        int badgeX = llMsg.getLeft() + imageView.getLeft() + imageView.getWidth() - dpToPx(parent, 8);
        int badgeY = LayoutMath.cappedOffset(llMsg.getTop() + imageView.getTop(), dpToPx(
            parent,
            4
        ));
        // Translation is relative to the badge's laid-out position and leaves getLeft/getTop
        // unchanged, so repeated runs give the same result and trigger no further layout change.
        badgeView.setTranslationX(badgeX - badgeView.getLeft());
        badgeView.setTranslationY(badgeY - badgeView.getTop());
    }

    private static int dpToPx(View view, int dp) {
        float density = view.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
