/*
 * Shows a bottom-sheet dialog that lets the user pick a ThemeMode, with one row built in code for
 * each enum value, inside the layout's theme_options container. Each row marks the mode
 * ThemeManager reports as current through its selected state, a check icon and accessibility info
 * that presents it as a radio button. Tapping a row dismisses the dialog and then passes the
 * chosen mode to the listener. The toolbar restore runnable is tied to dismissal, so it runs
 * however the sheet closes. After the dialog is shown, a layout listener keeps resizing the option
 * list so the sheet fits in the visible window frame.
 */
package com.jalrino.talk.ui.design.theme;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.jalrino.talk.R;

public final class ThemeModeDialog {
  /**
   * Called from a row's click handler, after dismiss() has been requested, with the mode that row
   * stands for.
   */
  public interface ThemeModeListener {
    void onThemeModeSelected(ThemeMode mode);
  }

  private ThemeModeDialog() {
  }

  /**
   * Builds, shows and returns the dialog. restoreToolbar is bound to the dismiss listener, so it
   * runs on every way the dialog closes: an option tap, the close button, a touch outside or back.
   */
  public static AppCompatDialog show(Activity activity,
      ThemeModeListener themeModeListener,
      Runnable restoreToolbar) {
    AppCompatDialog dialog = new AppCompatDialog(activity, R.style.MinaThemeModeDialog);
    dialog.setContentView(R.layout.dialog_theme_mode);
    dialog.setCanceledOnTouchOutside(true);
    Window window = dialog.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.setGravity(Gravity.BOTTOM);
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    boolean dark = ThemeManager.isSystemDark(activity);
    // Before O the light navigation bar flag is not available, so a light theme gets the primary
    // text colour as its bar colour. In every other case the bar uses the surface colour.
    window.setNavigationBarColor(ContextCompat.getColor(activity,
        !dark && Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? R.color.im_text_primary : R.color.im_surface));
    // From O on, the light navigation bar flag is cleared for a dark system theme and set
    // otherwise, so the bar icons stay readable on the surface colour.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int flags = window.getDecorView().getSystemUiVisibility();
      window.getDecorView().setSystemUiVisibility(dark
          ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
          : flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
    LinearLayout options = (LinearLayout) dialog.findViewById(R.id.theme_options);
    ThemeMode current = ThemeManager.getThemeMode(activity);
    // Rows follow the declaration order of ThemeMode.values().
    for (final ThemeMode mode : ThemeMode.values()) {
      LinearLayout row = new LinearLayout(activity);
      row.setOrientation(LinearLayout.HORIZONTAL);
      row.setGravity(Gravity.CENTER_VERTICAL);
      row.setMinimumHeight(dpToPx(activity, 92));
      row.setPadding(dpToPx(activity, 12), dpToPx(activity, 12),
          dpToPx(activity, 12), dpToPx(activity, 12));
      row.setBackgroundResource(R.drawable.im_theme_option);
      // The selected state lets the im_theme_option background drawable show which row is current.
      row.setSelected(mode == current);
      row.setClickable(true);
      row.setFocusable(true);
      row.setContentDescription(mode.title + "，" + mode.description
          + (mode == current ? "，已选择" : "，未选择"));
      // Screen readers hear each row as a checkable radio button, checked only for the current
      // mode, to match the spoken "selected" or "not selected" suffix.
      ViewCompat.setAccessibilityDelegate(row, new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
          super.onInitializeAccessibilityNodeInfo(host, info);
          info.setClassName("android.widget.RadioButton");
          info.setCheckable(true);
          info.setChecked(mode == current);
        }
      });

      row.addView(new ThemePreviewView(activity, mode),
          new LinearLayout.LayoutParams(dpToPx(activity, 48), dpToPx(activity, 60)));
      LinearLayout text = new LinearLayout(activity);
      text.setOrientation(LinearLayout.VERTICAL);
      LinearLayout.LayoutParams textParams =
          new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
      textParams.setMarginStart(dpToPx(activity, 12));
      textParams.setMarginEnd(dpToPx(activity, 8));
      row.addView(text, textParams);
      text.addView(createOptionText(activity, mode.title, 15, R.color.im_text_primary));
      TextView description = createOptionText(activity, mode.description, 12, R.color.im_text_secondary);
      LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      descriptionParams.topMargin = dpToPx(activity, 4);
      text.addView(description, descriptionParams);
      ImageView check = new ImageView(activity);
      check.setImageResource(R.drawable.im_theme_check);
      check.setVisibility(mode == current ? View.VISIBLE : View.INVISIBLE);
      // Hidden from accessibility because the checked state is already given by the node info and
      // the content description.
      check.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      row.addView(check, new LinearLayout.LayoutParams(
          dpToPx(activity, 24), dpToPx(activity, 24)));
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Every row except SYSTEM gets an 8dp gap above it.
      if (mode != ThemeMode.SYSTEM) params.topMargin = dpToPx(activity, 8);
      options.addView(row, params);
      row.setOnClickListener(view -> {
        dialog.dismiss();
        themeModeListener.onThemeModeSelected(mode);
      });
    }
    ((TextView) dialog.findViewById(R.id.theme_effective)).setText(current.status(dark));
    dialog.findViewById(R.id.theme_close).setOnClickListener(view -> dialog.dismiss());
    dialog.setOnDismissListener(ignored -> restoreToolbar.run());
    dialog.show();
    // Applied after show() so the window fills the width and wraps its content height.
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    final ScrollView scroll = (ScrollView) dialog.findViewById(R.id.theme_scroll);
    // The scroll view's parent is taken as the sheet. The sheet's first child is counted as fixed
    // header chrome in the height calculation below.
    final View sheet = (View) scroll.getParent();
    // Limit the option list height so the sheet fits inside the visible window area
    sheet.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
      // Runs on every global layout pass, so the list height follows changes to the visible frame,
      // such as when the window is resized.
      Rect visible = new Rect();
      window.getDecorView().getWindowVisibleDisplayFrame(visible);
      int available = visible.height() - dpToPx(activity, 20);
      int chrome = sheet.getPaddingTop() + sheet.getPaddingBottom() + ((ViewGroup) sheet).getChildAt(0)
          .getHeight();
      int content = scroll.getChildAt(0).getHeight();
      // Example at density 2: visible height 1600 gives available = 1600 - 40 = 1560. With chrome
      // 300 and content 1500, the height is min(1500, 1260) = 1260. A short list of 200 keeps 200.
      // The result is never below 48dp (96px here).
      int desired = Math.max(dpToPx(activity, 48), Math.min(content, available - chrome));
      ViewGroup.LayoutParams params = scroll.getLayoutParams();
      // Layout params are only reassigned when the height really changes. setLayoutParams triggers
      // another layout pass, which calls this listener again.
      if (desired > 0 && params.height != desired) {
        params.height = desired;
        scroll.setLayoutParams(params);
      }
    });
    return dialog;
  }

  /**
   * The text is hidden from accessibility because the row's content description already speaks the
   * title and description.
   */
  private static TextView createOptionText(Activity activity, String text, int sizeSp, int color) {
    TextView view = new TextView(activity);
    view.setText(text);
    view.setTextSize(sizeSp);
    view.setTextColor(ContextCompat.getColor(activity, color));
    view.setLineSpacing(0f, 1.5f);
    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    return view;
  }

  /**
   * Rounds to the nearest pixel. For example, 12dp at density 2.75 gives round(33.0) = 33.
   */
  private static int dpToPx(Activity activity, int dp) {
    return Math.round(dp * activity.getResources().getDisplayMetrics().density);
  }
}
