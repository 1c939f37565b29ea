/*
 * Stores the app's theme choice (system, light or dark) in private shared preferences and turns it
 * into a night mode. On API 31 and above it hands the mode to `UiModeManager` when that service is
 * present. Otherwise it uses AppCompat's default night mode. `setThemeMode` saves the choice and
 * applies it, while `applySavedTheme` applies whatever was saved before.
 */
package com.jalrino.talk.ui.design.theme;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

public final class ThemeManager {
    private static final String PREFS_NAME = "mina_appearance";
    private static final String KEY_THEME_MODE = "theme_mode";

    private ThemeManager() {
    }

    /**
     * If nothing is saved, the key falls back to SYSTEM. An unknown saved key also maps to SYSTEM
     * through `fromKey`.
     */
    public static ThemeMode getThemeMode(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return ThemeMode.fromKey(preferences.getString(KEY_THEME_MODE, ThemeMode.SYSTEM.key));
    }

    public static void applySavedTheme(Context context) {
        applyNightMode(context, getThemeMode(context));
    }

    /**
     * Masks the current configuration's uiMode down to its night bits, so the result reflects the
     * configuration this context sees.
     */
    public static boolean isSystemDark(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void setThemeMode(Context context, ThemeMode mode) {
        ThemeMode current = getThemeMode(context);
        // Picking the mode that is already saved does nothing, so no write and no night-mode
        // change happens.
        if (mode == current) return;
        context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_THEME_MODE, mode.key)
                .apply();
        applyNightMode(context, mode);
    }

    private static void applyNightMode(Context context, ThemeMode mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // AppCompat is set to follow the system here, so the per-app night mode set through
            // `UiModeManager` decides the theme instead.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            UiModeManager uiModeManager =
                    (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null) {
                int nightMode;
                if (mode == ThemeMode.DARK) {
                    nightMode = UiModeManager.MODE_NIGHT_YES;
                } else if (mode == ThemeMode.LIGHT) {
                    nightMode = UiModeManager.MODE_NIGHT_NO;
                } else {
                    nightMode = UiModeManager.MODE_NIGHT_AUTO;
                }
                uiModeManager.setApplicationNightMode(nightMode);
                // Returns only when the service was found. A null service falls through to the
                // AppCompat mapping below.
                return;
            }
        }
        int delegateMode;
        if (mode == ThemeMode.DARK) {
            delegateMode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if (mode == ThemeMode.LIGHT) {
            delegateMode = AppCompatDelegate.MODE_NIGHT_NO;
        } else {
            delegateMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
        AppCompatDelegate.setDefaultNightMode(delegateMode);
    }
}
