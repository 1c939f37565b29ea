package com.jalrino.talk.ui.personal.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.ui.personal.state.UpdateCheckResult;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.utils.AppUpdateDialog;
import com.jalrino.talk.utils.CrashReporter;
import com.jalrino.talk.utils.PreferenceStore;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.model.ToolBarOptions;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.Calendar;
import java.util.Objects;

/**
 * 关于
 */
public class AboutActivity extends UI {

    /**
     * Bound once in findViews; initViewData relies on these being set first, which onCreate
     * guarantees by calling the two in that order.
     */
    private TextView     versionGit;
    private TextView     versionDate;
    /**
     * True from the moment a check starts until finishUpdateCheck runs, on every path, so taps on
     * the check button in between are ignored.
     */
    private boolean      checkingUpdate;

    /** 绑定第三方链接点击事件，无浏览器时给出友好提示 */
    private void bindExternal(int viewId, final String url) {
        // The listener catches ActivityNotFoundException so that a device with no app for the VIEW
        // intent gets a toast instead of a crash.
        findViewById(viewId).setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.about_browser_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void checkForUpdate() {
        // Re-entry guard: a second tap while a request is pending returns without issuing another
        // request.
        if (checkingUpdate) {
            return;
        }
        checkingUpdate = true;
        // Account and token are captured before the request so that updateScope can later detect a
        // logout or account switch that happened while it ran.
        final String account = AppPrefs.getAccount();
        final String token = AppPrefs.getToken();
        // The button stays disabled until finishUpdateCheck re-enables it, which also blocks
        // repeat taps visually.
        findViewById(R.id.about_check_update).setEnabled(false);
        TextView status = (TextView) findViewById(R.id.about_update_status);
        status.setText(R.string.about_update_checking);
        try {
            // The version literal passed here is the same one shown by initViewData and in the
            // crash dialog. The final false argument is forwarded to checkVersion as-is.
            UserApi.requestAppUpgrade("1.0.14",
                    new ServerApi.ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // The callbacks hop back to the UI thread because finishUpdateCheck
                            // touches views. Success passes the raw result with a null error.
                            runOnUiThread(() -> finishUpdateCheck(account, token, result, null));
                        }

                        @Override
                        public void onFailed(String code, String error) {
                            runOnUiThread(() -> finishUpdateCheck(account, token, null, error));
                        }
                    }, false);
        } catch (RuntimeException exception) {
            // A synchronous failure while issuing the request still runs the same completion, with
            // both values null, so the flag is cleared and the button comes back.
            finishUpdateCheck(account, token, null, null);
        }
    }

    private void findViews() {
        versionGit = (TextView) findViewById(R.id.version_detail_git);
        versionDate = (TextView) findViewById(R.id.version_detail_date);
    }

    private void finishUpdateCheck(String account, String token, String result, String error) {
        // Cleared before the finishing check, so the guard is reset even when the activity is
        // already going away.
        checkingUpdate = false;
        if (isFinishing() || isDestroyed()) {
            return;
        }
        findViewById(R.id.about_check_update).setEnabled(true);
        TextView status = (TextView) findViewById(R.id.about_update_status);
        // If the activity is closing, or the stored account or token differ from the captured
        // ones, the response belongs to another session; it is discarded and the status asks for a
        // retry.
        if (!updateScope(account, token)) {
            status.setText(R.string.about_update_retry);
            return;
        }
        // Anything parsed as INVALID shows the retry status and toasts the server error text, or a
        // generic failure string when the error is null or blank.
        UpdateCheckResult info = UpdateCheckResult.parse(result);
        if (info.status == UpdateCheckResult.Status.INVALID) {
            status.setText(R.string.about_update_retry);
            Toast.makeText(this,
                    error == null || error.trim().isEmpty()
                            ? getString(R.string.about_update_failed) : error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each switch value is persisted only when the response carried it, so an absent field
        // keeps whatever was stored before.
        if (info.nimSingleMsgSwitch != null) {
            PreferenceStore.putString(this, "send_encry_p2p_switch", info.nimSingleMsgSwitch);
        }
        if (info.nimGroupMsgSwitch != null) {
            PreferenceStore.putString(this, "send_encry_team_switch", info.nimGroupMsgSwitch);
        }
        boolean hasUpdate = info.status == UpdateCheckResult.Status.UPDATE;
        // The flag is stored as "1" or "0"; initViewData reads it back on the next launch to
        // restore the badge and status text.
        AppPrefs.setUpdateEnable(hasUpdate ? "1" : "0");
        findViewById(R.id.about_update_badge).setVisibility(hasUpdate ? View.VISIBLE : View.GONE);
        status.setText(hasUpdate ? R.string.about_update_available : R.string.about_update_current);
        // Flag, badge and status are updated first. The dialogs below are skipped when the screen
        // is not at least STARTED, so nothing is shown from the background.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        if (hasUpdate) {
            // The permission branch runs only on API 33 and above, and only when
            // POST_NOTIFICATIONS is not yet granted. Both lambdas passed are empty, so the update
            // prompt below runs right away whatever the outcome.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED) {
                new RxPermissions(this).request(Manifest.permission.POST_NOTIFICATIONS).subscribe(granted -> {
                }, denied -> {
                });
            }
            AppUpdateDialog.promptUpdate(this, info.url, info.focus, info.description,
                    info.versionNum, info.versionCode);
        } else {
            // No update found: a simple dialog repeats the installed version with a single dismiss
            // button.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.about_update_current)
                    .setMessage(getString(R.string.about_update_current_detail, "1.0.14"))
                    .setPositiveButton("知道了", null)
                    .show();
        }
    }

    private void initViewData() {
        versionGit.setText(R.string.app_name);
        // The format receives the version string and the build number 221, the same pair printed
        // in showLastCrash.
        versionDate.setText(getString(R.string.about_version_format,
                "1.0.14", 221));
        findViewById(R.id.about_check_update).setOnClickListener(v -> checkForUpdate());
        // Restores the badge from the flag saved by the last successful check. With no pending
        // update the status text is left empty rather than claiming "current".
        boolean hasUpdate = "1".equals(AppPrefs.getUpdateEnable());
        findViewById(R.id.about_update_badge).setVisibility(hasUpdate ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.about_update_status))
                .setText(hasUpdate ? getString(R.string.about_update_available) : "");
        // Both rows are hidden. The diagnostics row still gets a click listener, so it opens the
        // crash report if something makes it visible.
        findViewById(R.id.about_environment).setVisibility(View.GONE);
        View diagnostics = findViewById(R.id.about_diagnostics);
        diagnostics.setVisibility(View.GONE);
        diagnostics.setOnClickListener(v -> showLastCrash());
        ((TextView) findViewById(R.id.copyright)).setText(
                getString(R.string.about_copyright, Calendar.getInstance().get(Calendar.YEAR)));
        bindExternal(R.id.about_website, "https://chatly.example/");
        bindExternal(R.id.about_user_agreement, "https://chatly.example/EULA.html");
        bindExternal(R.id.about_privacy_policy, "https://chatly.example/privacy.html");
        bindExternal(R.id.about_app_filing, "https://beian.miit.gov.cn/");
    }

    /**
     * Signature matches DialogInterface.OnClickListener; it clears PerformanceLog and confirms
     * with a toast, ignoring both arguments.
     */
    public void onResampleConfirmClick(DialogInterface dialog, int option) {
        PerformanceLog.reset();
        Toast.makeText(this, R.string.im_loading_resample_started, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.about_mina_title;
        setToolBar(R.id.toolbar, options);
        findViews();
        initViewData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showLastCrash() {
        String report = CrashReporter.getLastCrashReport(this);
        // Header lines give the build, device maker and model, Android release and API level, then
        // a retained-report notice. The last stored report follows, or the empty-report string
        // when it is null or blank.
        String message = "当前安装：Chatly 1.0.14 (221) / prod\n"
                + android.os.Build.MANUFACTURER + ' ' + android.os.Build.MODEL
                + " / Android " + android.os.Build.VERSION.RELEASE
                + " (API " + android.os.Build.VERSION.SDK_INT + ")\n"
                + getString(R.string.crash_report_retained) + "\n\n"
                + (report == null || report.trim().isEmpty()
                ? getString(R.string.crash_report_empty) : report);
        TextView content = new TextView(this);
        content.setText(message);
        content.setTextSize(12);
        content.setTextColor(ContextCompat.getColor(this, R.color.im_text_primary));
        content.setTextIsSelectable(true);
        // Converts 20dp to pixels, e.g. density 2.75 gives round(55.0) = 55 px of padding on every
        // side.
        int padding = Math.round(20 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        new AlertDialog.Builder(this)
                .setTitle(R.string.crash_report_title)
                .setView(scroll)
                .setPositiveButton(R.string.crash_report_copy, (dialog, which) -> {
                    // The copy button puts the whole dialog text, header included, on the
                    // clipboard; a null service silently skips the copy.
                    ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (manager != null) {
                        manager.setPrimaryClip(ClipData.newPlainText(
                                getString(R.string.crash_report_title), message));
                    }
                })
                .setNegativeButton(R.string.crash_report_close, null)
                .show();
    }

    /**
     * True only while the activity is alive and both the stored account and the stored token equal
     * the captured ones. Objects.equals treats two nulls as equal.
     */
    private boolean updateScope(String account, String token) {
        return !isFinishing() && !isDestroyed()
                && Objects.equals(account, AppPrefs.getAccount())
                && Objects.equals(token, AppPrefs.getToken());
    }

    /**
     * Both handlers open the same crash dialog and return true to mark the event consumed.
     */
    public boolean onDiagnosticsLongClick(View view) { showLastCrash(); return true; }
    public boolean onDiagnosticsClick(View view) { showLastCrash(); return true; }
}
