/*
 * Shows the in-app update prompt and runs a download from it. Callers either use showUpdateDialog,
 * which first asks UpdatePolicy whether to prompt, or the public promptUpdate overloads, which
 * skip that check. The policy check uses the built-in current version and the day the dialog was
 * last shown. After an HTTPS check the dialog is inflated. When the user taps update, a
 * StateListener is registered on the ApkDownloadState singleton, and it turns progress, completion
 * and errors into button and text changes. The listener and the click handlers share two
 * one-element flags, and the listener is removed on completion, error, failed start or dismissal.
 */
package com.jalrino.talk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.personal.managers.ApkDownloadService;
import com.jalrino.talk.ui.personal.managers.ApkDownloadState;
import com.jalrino.talk.widget.MaxHeightScrollView;

import java.util.TimeZone;

public final class AppUpdateDialog {

    private AppUpdateDialog() {
    }

    /**
     * Uses the application context so the same preference file is read whichever activity asks.
     * Its only entry, last_shown_day, is written after an optional dialog has been shown.
     */
    private static SharedPreferences reminderPrefs(Context context) {
        return context.getApplicationContext()
            .getSharedPreferences("mina_update_reminder_prod", Context.MODE_PRIVATE);
    }

    /**
     * Same as the six-argument form, with no target version code.
     */
    public static void showUpdateDialog(Activity activity, String downloadUrl, boolean isForced, String description, String versionName) {
        showUpdateDialog(activity, downloadUrl, isForced, description, versionName, null);
    }

    /**
     * Day key for now in the device's default time zone. The same function produces both the
     * stored last_shown_day value and the value it is compared with, so both stay in one format.
     */
    private static String todayString() {
        return UpdatePolicy.dayKey(System.currentTimeMillis(), TimeZone.getDefault());
    }

    /**
     * Unlike the public promptUpdate overloads, this entry point applies the policy check
     * (enforcePolicy true), so it may return without showing anything.
     */
    public static void showUpdateDialog(Activity activity, String downloadUrl, boolean isForced, String description, String versionName, Integer versionCode) {
        promptUpdate(activity, downloadUrl, isForced, description, versionName, versionCode, true);
    }

    public static boolean shouldPrompt(Activity activity, boolean isForced, String versionName) {
        return shouldPrompt(activity, isForced, versionName, null);
    }

    /**
     * A finishing or destroyed activity never gets a prompt. Otherwise UpdatePolicy decides, given
     * the built-in version 1.0.14 and code 221, the offered version, the forced flag, today's key
     * and the stored last-shown day. That stored day is null before any optional dialog has been
     * shown.
     */
    public static boolean shouldPrompt(Activity activity, boolean isForced, String versionName, Integer targetVersionCode) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        return UpdatePolicy.shouldPrompt(
            "1.0.14",
            221,
            versionName,
            targetVersionCode,
            isForced,
            false,
            todayString(),
            reminderPrefs(activity).getString("last_shown_day", null)
        );
    }

    public static void promptUpdate(Activity activity, String downloadUrl, boolean isForced, String description, String versionName) {
        promptUpdate(activity, downloadUrl, isForced, description, versionName, null);
    }

    public static void promptUpdate(Activity activity, String downloadUrl, boolean isForced, String description, String versionName, Integer targetVersionCode) {
        promptUpdate(activity, downloadUrl, isForced, description, versionName, targetVersionCode, false);
    }

    private static void promptUpdate(Activity activity, String downloadUrl, boolean isForced, String description, String versionName,
                                     Integer targetVersionCode, boolean enforcePolicy) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Runs after the activity check, so shouldPrompt's preference read never happens for a
        // dead activity; only showUpdateDialog reaches here with enforcePolicy true.
        if (enforcePolicy && !shouldPrompt(activity, isForced, versionName, targetVersionCode)) {
            return;
        }
        // An empty URL or any scheme other than https (in any letter case) stops here with a
        // toast. This happens before any view is inflated, so no download can start from such a
        // URL.
        if (TextUtils.isEmpty(downloadUrl) || !"https".equalsIgnoreCase(Uri.parse(downloadUrl).getScheme())) {
            ToastUtils.showToast("更新地址必须使用 HTTPS");
            return;
        }

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_app_update, null);

        View versionBadge = dialogView.findViewById(R.id.layout_version_badge);
        TextView versionText = dialogView.findViewById(R.id.tv_update_version);
        TextView summaryText = dialogView.findViewById(R.id.tv_update_desc);
        View progressLayout = dialogView.findViewById(R.id.layout_progress);
        ProgressBar progressBar = dialogView.findViewById(R.id.pb_update);
        TextView percentText = dialogView.findViewById(R.id.tv_update_pct);
        TextView stateText = dialogView.findViewById(R.id.tv_update_state);
        MaxHeightScrollView descScroll = dialogView.findViewById(R.id.scroll_update_desc);
        float density = activity.getResources().getDisplayMetrics().density;
        // The description area is capped at the smaller of 220dp and a third of the screen height,
        // and longer text scrolls. For example, at density 3 on an 1800px-tall screen, 660px
        // against 600px gives 600px.
        descScroll.setMaxHeight(Math.min((int) (220 * density),
            activity.getResources().getDisplayMetrics().heightPixels / 3));

        Button btnUpdate = dialogView.findViewById(R.id.btn_update_confirm);
        Button btnCancel = dialogView.findViewById(R.id.btn_update_cancel);

        // A repair update swaps the title and the fallback description; the check compares the
        // same built-in version and code with the offered ones.
        boolean isRepair = RepairPolicy.isRepairUpdate("1.0.14", 221, versionName, targetVersionCode);
        if (isRepair) {
            ((TextView) dialogView.findViewById(R.id.tv_update_title)).setText(R.string.app_update_repair_title);
        }
        btnUpdate.setText(R.string.app_update_now);
        btnCancel.setText(R.string.app_update_later);

        // Without a version name the badge keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(versionName)) {
            versionBadge.setVisibility(View.VISIBLE);
            versionText.setText("v" + versionName);
        }

        // A null or whitespace-only description is replaced by a stock text, chosen by whether
        // this is a repair update.
        summaryText.setText(description == null || description.trim().isEmpty()
            ? activity.getString(isRepair
                ? R.string.app_update_repair_description
                : R.string.app_update_no_description)
            : description);

        // A forced update has no way out. The later button is hidden, back cannot cancel, and the
        // cancel click handler below also ignores forced dialogs.
        btnCancel.setVisibility(isForced ? View.GONE : View.VISIBLE);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
            .setView(dialogView)
            .setCancelable(!isForced)
            .create();
        // Sets the view again with zero spacing so the custom layout fills the dialog without the
        // default inset.
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(false);

        // One-element arrays let the listener and the click lambdas share mutable flags. started
        // becomes true on the first RUNNING state after a tap, and downloadedReady becomes true
        // only on a COMPLETE that follows it.
        final boolean[] started = {false};
        final boolean[] downloadedReady = {false};
        final ApkDownloadState.StateListener listener = new ApkDownloadState.StateListener() {
            @Override
            public void onStateChanged(ApkDownloadState.StateSnapshot state) {
                // Every RUNNING state marks the run as started, even when the activity is
                // finishing and no views are touched.
                if (state.status == ApkDownloadState.Status.RUNNING) {
                    started[0] = true;
                    if (activity.isFinishing()) return;
                    progressLayout.setVisibility(View.VISIBLE);
                    boolean determinate = state.total > 0;
                    progressBar.setIndeterminate(!determinate);
                    // Progress uses long arithmetic and is clamped to 0..100; for example,
                    // 5,242,880 of 20,971,520 bytes gives 25. With a zero or unknown total the bar
                    // turns indeterminate and the percentage is hidden, which also avoids dividing
                    // by zero.
                    int percent = determinate ? Math.max(0, Math.min(100, (int) (state.downloaded * 100L / state.total))) : 0;
                    progressBar.setProgress(percent);
                    percentText.setVisibility(determinate ? View.VISIBLE : View.GONE);
                    percentText.setText(percent + "%");
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setTextColor(activity.getResources().getColor(R.color.im_text_secondary));
                    stateText.setText(R.string.app_update_downloading);
                    btnUpdate.setEnabled(false);
                    btnUpdate.setAlpha(0.6f);
                    btnUpdate.setText("下载中");
                    btnCancel.setText(R.string.app_update_background);
                } else if (started[0]) {
                    if (state.status == ApkDownloadState.Status.COMPLETE || state.status == ApkDownloadState.Status.ERROR) {
                        // Unregisters before the finishing check, so a closing activity still
                        // drops the listener and its view references.
                        ApkDownloadState.getInstance().removeListener(this);
                        if (activity.isFinishing()) return;
                        if (state.status == ApkDownloadState.Status.COMPLETE) {
                            downloadedReady[0] = true;
                            progressBar.setIndeterminate(false);
                            progressBar.setProgress(100);
                            percentText.setVisibility(View.VISIBLE);
                            percentText.setText("100%");
                            stateText.setText(R.string.app_update_download_ready);
                            btnUpdate.setEnabled(true);
                            btnUpdate.setAlpha(1f);
                            btnUpdate.setText("安装");
                            btnCancel.setText(R.string.app_update_install_later);
                        } else {
                            downloadedReady[0] = false;
                            stateText.setVisibility(View.VISIBLE);
                            stateText.setTextColor(activity.getResources().getColor(R.color.im_error));
                            stateText.setText(TextUtils.isEmpty(state.error)
                                ? activity.getString(R.string.app_update_retry_hint)
                                : state.error);
                            btnUpdate.setEnabled(true);
                            btnUpdate.setAlpha(1f);
                            btnUpdate.setText("重试");
                            btnCancel.setText(R.string.app_update_later);
                            progressLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };

        btnUpdate.setOnClickListener(v -> {
            ApkDownloadState.StateSnapshot current = ApkDownloadState.getInstance().getState();
            // Installs only when this dialog saw the download finish and the shared state still
            // reports COMPLETE with a file path. A forced dialog stays open after handing off to
            // the installer.
            if (downloadedReady[0] && current.status == ApkDownloadState.Status.COMPLETE && !TextUtils.isEmpty(current.path)) {
                ApkInstaller.installApk(activity, current.path);
                if (!isForced) {
                    dialog.dismiss();
                }
                return;
            }
            btnUpdate.setEnabled(false);
            btnUpdate.setAlpha(0.6f);
            btnUpdate.setText("准备中");
            stateText.setVisibility(View.VISIBLE);
            stateText.setTextColor(activity.getResources().getColor(R.color.im_text_secondary));
            stateText.setText(R.string.app_update_preparing);
            // Flags are cleared and the listener is registered before startDownload. This way no
            // state published by the start is missed, and results from an earlier run are ignored.
            started[0] = false;
            downloadedReady[0] = false;
            ApkDownloadState.getInstance().addListener(listener);
            try {
                ApkDownloadService.start(activity.getApplicationContext(), downloadUrl);
            } catch (RuntimeException ignored) {
                ApkDownloadState.getInstance().removeListener(listener);
                stateText.setTextColor(activity.getResources().getColor(R.color.im_error));
                stateText.setText(R.string.app_update_start_failed);
                btnUpdate.setEnabled(true);
                btnUpdate.setAlpha(1f);
                btnUpdate.setText("重试");
            }
        });
        btnCancel.setOnClickListener(v -> {
            if (!isForced) {
                dialog.dismiss();
            }
        });
        // Dismissal only detaches the listener. Nothing here stops the download, which matches the
        // background label the cancel button gets while a download is running.
        dialog.setOnDismissListener(dialogInterface ->
            ApkDownloadState.getInstance().removeListener(listener)
        );
        dialog.show();
        // The last-shown day is stored only for optional dialogs that actually appeared, so a
        // forced prompt never changes the value UpdatePolicy reads.
        if (!isForced && dialog.isShowing()) {
            reminderPrefs(activity).edit().putString("last_shown_day", todayString()).apply();
        }
        // The window is sized after show(). Width is the screen width minus 48dp, clamped between
        // 200dp and 360dp. At density 2.75 on a 1080px screen that is 1080 - 132 = 948px, which
        // lies inside 550..990, so the width is 948px.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(0, 0, 0, 0);
            int minWidth = (int) (density * 200);
            int maxWidth = (int) (density * 360);
            int availableWidth = activity.getResources().getDisplayMetrics().widthPixels - (int) (density * 48);
            window.setLayout(Math.max(minWidth, Math.min(availableWidth, maxWidth)), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(0.32f);
        }
    }
}
