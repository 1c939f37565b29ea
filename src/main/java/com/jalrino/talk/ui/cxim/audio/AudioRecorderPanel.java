/*
 * Drives hold-to-talk voice recording from a button's touch events: a press checks permissions,
 * starts the recorder on a new file and shows a full-screen popup with a timer, and a 100 ms tick
 * loop updates the volume icon, counts down near the limit and stops at the maximum. Sliding off
 * the button turns the popup into a cancel tip. On release AudioRecordingGesture chooses between
 * cancelling, which deletes the file, and stopping, which reports the file to the listener. attach
 * must run first, because the popup is shown over the anchor and touches are ignored without a
 * button.
 */
package com.jalrino.talk.ui.cxim.audio;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.LogUtils;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioRecorderPanel implements View.OnTouchListener {
    /**
     * Limits in milliseconds, set in whole seconds through the setters; with these defaults the
     * countdown begins after 50 s and recording stops once more than 60 s have passed.
     */
    private int maxDurationMs = 60000;
    private int minDurationMs = 1000;
    private int warnWindowMs = 10000;
    /**
     * Holds the path of the current recording file; stopRecording reads it with takeValue, and
     * cancelRecording reads it with getValue to delete it.
     */
    private final TakeOnceHolder audioFile = new TakeOnceHolder();
    /**
     * Rebuilt on each check: cleared first, then an entry is added per missing permission; the
     * grant callback also clears it.
     */
    private List<String> missingPermissions = new ArrayList<>();

    public enum RecordState {
        START,

        RECORDING,

        TO_CANCEL,

        TO_TIMEOUT,

        CANCEL,
    }

    public interface RecordListener {
        void onStateChanged(RecordState state);

        void onRecordFinished(String filePath, int durationSeconds);

        void onRecordDiscarded(String filePath);
    }

    private Context context;
    private Vibrator vibrator;
    private LinearLayout timerTipContainer;
    private Chronometer timer;
    private TextView stateText;
    private ImageView stateImage;
    private PopupWindow popup;
    private View anchorView;
    /**
     * True from the start of startRecording until a stop or cancel; the tick loop keeps reposting
     * only while it is set.
     */
    private boolean recording;
    private Handler handler;
    /**
     * Set while the finger is outside the cancel bounds; it makes release cancel and freezes the
     * volume and countdown updates.
     */
    private boolean inCancelZone;
    private Button recordButton;
    private AudioRecorder recorder;
    private long startTime;
    /**
     * Set once the countdown window is reached, so a re-shown popup hides the volume image;
     * cleared when the popup is dismissed.
     */
    private boolean timeoutShown;
    /**
     * Incremented on each started recording, so a delayed dismissal from an earlier session is skipped.
     */
    private int session;

    public AudioRecorderPanel(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Only switches the popup from the volume image to the text view; while in the cancel zone the
     * cancel tip is left alone.
     */
    private void showCountdown(int countdown) {
        if (inCancelZone) {
            return;
        }
        stateImage.setVisibility(View.GONE);
        stateText.setVisibility(View.VISIBLE);
        stateText.setBackgroundResource(0);
    }

    /**
     * Nulls the two state views along with the popup, which is why updateVolumeIcon checks
     * stateImage before use; the next showPopup inflates a new layout.
     */
    private void dismissPopup() {
        if (popup == null) {
            return;
        }
        popup.dismiss();
        popup = null;
        stateImage = null;
        stateText = null;
        timeoutShown = false;
        inCancelZone = false;
    }

    private void showCancelTip() {
        if (popup == null) {
            return;
        }
        stateImage.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.VISIBLE);
        setCancelTip(true);
    }

    /**
     * true shows the cancel text on the red background; false restores the normal text and clears
     * the background.
     */
    private void setCancelTip(boolean isCancel) {
        if (isCancel) {
            stateText.setText(R.string.recording_cancel_tip);
            timerTipContainer.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            stateText.setText(R.string.recording_cancel);
            timerTipContainer.setBackgroundResource(0);
        }
    }

    /**
     * Inflates the layout only when no popup exists, so timer, stateText and stateImage are null
     * before the first call; -1 for both sizes makes the popup fill the window.
     */
    private void showPopup() {

        if (popup == null) {
            View view = View.inflate(context, R.layout.audio_popup_wi_vo, null);
            stateImage = view.findViewById(R.id.rc_audio_state_image);
            stateText = view.findViewById(R.id.rc_audio_state_text);
            timer = view.findViewById(R.id.timer);
            timerTipContainer = view.findViewById(R.id.timer_tip_container);
            popup = new PopupWindow(view, -1, -1);
            popup.setFocusable(false);
            popup.setOutsideTouchable(false);
            popup.setTouchable(true);
        }
        popup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        // After the countdown has started, the volume image stays hidden, matching showCountdown.
        if (timeoutShown) {
            stateImage.setVisibility(View.GONE);
        } else {
            stateImage.setVisibility(View.VISIBLE);
            stateImage.setImageResource(R.mipmap.ic_volume_1);
        }
        stateText.setVisibility(View.VISIBLE);
        setCancelTip(false);
    }

    /**
     * Assumes the popup is still showing; stopRecording calls it before scheduling the dismissal.
     */
    private void showTooShortTip() {
        stateImage.setImageResource(R.mipmap.ic_volume_wraning);
        stateText.setText("录音时间太短");

    }

    // Polls every 100 ms while recording: stops at the maximum duration, shows the countdown near it, else updates the volume icon.
    private void scheduleTick() {
        if (recording) {
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed > maxDurationMs) {
                onTimeout();
                return;
            }
            // Example with defaults: at 52,500 ms elapsed, (60,000 − 52,500) / 1000 = 7 seconds
            // remain; at 59,500 ms the quotient is 0 and is raised to 1, so the countdown never
            // shows 0. TO_TIMEOUT goes to the listener on every tick in this window.
            if (elapsed > maxDurationMs - warnWindowMs) {
                timeoutShown = true;
                int remainSec = (int) ((maxDurationMs - elapsed) / 1000);
                showCountdown(remainSec > 1 ? remainSec : 1);
                if (listener != null) {
                    listener.onStateChanged(RecordState.TO_TIMEOUT);
                }
            } else {
                updateVolumeIcon();
            }
            handler.postDelayed(() -> scheduleTick(), 100);
        }
    }

    private void onTimeout() {
        stopRecording();
    }

    private void updateVolumeIcon() {
        if (inCancelZone) {
            return;
        }
        if (recorder == null) {
            return;
        }
        if (stateImage == null) {
            return;
        }
        // Each 1200 of amplitude is one step: 3000 / 1200 = 2 picks scale_03, and any quotient of
        // 6 or more, or below 0, falls to scale_07.
        int volume = recorder.getAmplitude() / 1200;
        switch (volume) {
            case 0:
                stateImage.setImageResource(R.drawable.nim_voice_scale_01);
                break;
            case 1:
                stateImage.setImageResource(R.drawable.nim_voice_scale_02);
                break;
            case 2:
                stateImage.setImageResource(R.drawable.nim_voice_scale_03);
                break;
            case 3:
                stateImage.setImageResource(R.drawable.nim_voice_scale_04);
                break;
            case 4:
                stateImage.setImageResource(R.drawable.nim_voice_scale_05);
                break;
            case 5:
                stateImage.setImageResource(R.drawable.nim_voice_scale_06);
                break;
            case 6:
                stateImage.setImageResource(R.drawable.nim_voice_scale_07);
                break;
            default:
                stateImage.setImageResource(R.drawable.nim_voice_scale_07);
        }
    }

    /**
     * Order matters: recording must be true before scheduleTick or the loop exits at once, and
     * showPopup must run before the timer calls because it creates the timer view on first use.
     */
    private void startRecording() {
        if (!checkPermissions()){
            return;
        }
        recording = true;
        session++;
        // A new recorder and handler are made per session, because stopRecording and
        // cancelRecording null both.
        if (recorder == null) {
            recorder = new AudioRecorder(context);
            handler = new Handler();
        } else {
            handler.removeCallbacks(() -> dismissPopup());
        }
        String pathname = createAudioFilePath();
        audioFile.setValue(pathname);
        recorder.startRecording(pathname);
        if (listener != null) {
            listener.onStateChanged(RecordState.START);
        }
        // Taken after the recorder starts; every elapsed check in the tick loop and in
        // stopRecording measures from it.
        startTime = System.currentTimeMillis();
        showPopup();
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        setCancelTip(false);
        scheduleTick();
        // A 40 ms pulse at the default amplitude (-1) on Android O and later; older versions get
        // no vibration.
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                vibrator.vibrate(VibrationEffect.createOneShot(40, -1));

            }
        }
    }

    /**
     * Returns at once unless recording, so a call after a timeout has already stopped the session
     * does nothing.
     */
    private void stopRecording() {
        if (!recording) {
            return;
        }
        if (recorder != null) {
            recorder.stopRecording();
        }
        timer.stop();
        timer.setBase(SystemClock.elapsedRealtime());
        if (listener != null) {
            long elapsed = System.currentTimeMillis() - startTime;
            // Only strictly longer than the minimum counts: with the 1000 ms default, exactly 1000
            // ms is too short, while 2,900 ms reports a duration of 2, since (int) elapsed / 1000
            // truncates.
            if (elapsed > minDurationMs) {
                String value = audioFile.takeValue();
                if (value != null) {
                    listener.onRecordFinished(value, (int) elapsed / 1000);
                }
                dismissPopup();
            } else {
                // Too short: the file is deleted, and the tip stays up for one second before the
                // popup closes; handler is nulled below, but the dismissal already posted still
                // runs unless a new session has started.
                String value = audioFile.takeValue();
                if (value != null) {
                    new File(value).delete();
                }
                showTooShortTip();
                final int shownSession = session;
                handler.postDelayed(() -> {
                    if (shownSession == session) {
                        dismissPopup();
                    }
                }, 1000);
            }
        } else {
            // With no listener the recording is neither reported nor checked for length.
            dismissPopup();
        }

        // Reset last, so the next press starts a new recorder and handler.
        inCancelZone = false;
        recording = false;
        recorder = null;
        handler = null;
    }

    /**
     * Clears the flags and takes the recorder out of its field before stopping it, and
     * removeCallbacksAndMessages(null) drops pending ticks and any delayed dismissal, so nothing
     * left over from the session acts afterwards.
     */
    private void cancelRecording() {
        recording = false;
        inCancelZone = false;

        AudioRecorder toCancel = recorder;
        recorder = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = null;

        // timer is still null if no popup was ever shown.
        if (timer != null) {
            timer.stop();
        }

        if (toCancel != null) {
            toCancel.stopRecording();
        }

        dismissPopup();

        // getValue reads the path without taking it; the file is deleted only if it exists as a
        // regular file.
        String path = audioFile.getValue();
        if (path != null) {
            File file = new File(path);
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Called on every move inside the bounds, but re-shows the popup with the normal tip only while
     * recording and when the finger has just come back from the cancel zone.
     */
    private void restorePopup() {
        if (!inCancelZone || !recording) {
            return;
        }
        showPopup();
    }

    /**
     * Files go in an "audio" folder under the app's private files directory, named by the current
     * millisecond time with an .aac suffix; mkdir creates only that one level.
     */
    private String createAudioFilePath() {
        File dir = new File(context.getFilesDir(), "audio");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return new File(dir, System.currentTimeMillis() + ".aac")
                .getAbsolutePath();
    }

    /**
     * Seconds are converted to milliseconds with int arithmetic, so 90 becomes 90,000.
     */
    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000;
    }

    public void setWarnWindow(int seconds) {
        warnWindowMs = seconds * 1000;
    }

    public void setMinDuration(int seconds) {
        minDurationMs = seconds * 1000;
    }

    /**
     * Stays true during the one-second too-short tip, until the delayed dismissal runs.
     */
    public boolean isShowing() {
        return popup != null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without an attached button every event is refused; otherwise the true returned below
        // claims the whole gesture, so MOVE and UP keep arriving.
        if (recordButton == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordButton.setBackgroundResource(R.drawable.im_message_input_compact_pressed);
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move outside the bounds sends TO_CANCEL again. restorePopup must run
                // before inCancelZone is cleared, since it acts only while the flag is still set.
                if (isOutsideTouch(v, event)) {
                    if (listener != null) {
                        listener.onStateChanged(RecordState.TO_CANCEL);
                    }
                    showCancelTip();
                    inCancelZone = true;
                } else {
                    restorePopup();
                    inCancelZone = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recordButton.setBackgroundResource(R.drawable.im_message_input_compact);
                // ACTION_CANCEL always cancels. A plain release cancels in the cancel zone, sends
                // while recording, and is ignored otherwise, for example after a timeout has
                // stopped the session or the permission check refused the start.
                boolean cancel = event.getAction() == MotionEvent.ACTION_CANCEL;
                AudioRecordingGesture.Outcome outcome = AudioRecordingGesture.resolveOutcome(cancel, inCancelZone, recording);
                if (outcome == AudioRecordingGesture.Outcome.CANCEL) {
                    cancelRecording();
                } else if (outcome == AudioRecordingGesture.Outcome.SEND) {
                    stopRecording();
                }
                break;
        }
        return true;
    }

    /**
     * Below Android M it always returns true. Otherwise it returns whether missingPermissions is
     * empty at return time, and a press that gets false does not start recording.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            missingPermissions.clear();
            if (!PermissionUtils.isGranted(PermissionConstants.getPermissions("MICROPHONE"))) {
                missingPermissions.add("MICROPHONE");
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (!PermissionUtils.isGranted(PermissionConstants.getPermissions("STORAGE"))) {
                    missingPermissions.add("STORAGE");
                }
            }
            if (!missingPermissions.isEmpty()) {
                PermissionUtils.permission(missingPermissions.toArray(new String[missingPermissions.size()])).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        if (permissionsGranted.containsAll(Arrays.asList(PermissionConstants.getPermissions("MICROPHONE")))) {
                            missingPermissions.clear();
                        } else if (permissionsGranted.containsAll(Arrays.asList(PermissionConstants.getPermissions("STORAGE")))) {
                            missingPermissions.clear();

                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        LogUtils.dTag("mosr", "onPermissionDenied");
                        ToastUtils.show("应用缺少必要的权限！录音功能无法正常使用,请点击\"权限\"，打开所需要的权限。");
                    }
                }).request();
            }
            return missingPermissions.isEmpty();
        }
        return true;
    }

    private RecordListener listener;

    /**
     * Makes this panel the button's touch listener and sets its label; the anchor is the view the
     * popup is centred over.
     */
    public void attach(View anchor, Button record) {
        anchorView = anchor;
        recordButton = record;
        recordButton.setText("按住说话");
        recordButton.setOnTouchListener(this);
    }

    /**
     * Afterwards onTouch returns false for every event, since it checks recordButton first.
     */
    public void detach() {
        anchorView = null;
        recordButton = null;
    }


    public void setRecordListener(RecordListener l) {
        listener = l;
    }

    // True once the finger leaves the view sideways or moves more than 40 px above it.
    private boolean isOutsideTouch(View v, MotionEvent event) {
        // Moving below the view never counts: with the view's top at y 800, a raw y of 760 is
        // still inside and 759 is outside.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return event.getRawX() < location[0] || event.getRawX() > location[0] + v.getWidth()
                || event.getRawY() < location[1] - 40;
    }
}
