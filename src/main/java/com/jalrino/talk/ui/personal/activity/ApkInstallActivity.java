/*
 * Headless activity that passes its "path" extra to ApkInstaller.install and then closes
 * immediately.
 */
package com.jalrino.talk.ui.personal.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jalrino.talk.utils.ApkInstaller;

public class ApkInstallActivity extends Activity {
    public static final String EXTRA_PATH = "path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent() != null ? getIntent().getStringExtra(EXTRA_PATH) : null;
        if (path != null) {
            ApkInstaller.installApk(this, path);
        }
        // Finishes on every path, including a missing intent or extra, so it never stays on
        // screen.
        finish();
    }
}
