/*
 * Records mono AAC voice audio to a file while holding audio focus, and stops when focus is lost
 * for good. startRecording requests focus, then builds and starts a MediaRecorder. stopRecording,
 * called directly or from onAudioFocusChange, tears the recorder down and gives focus back. The
 * recorder, audio manager and focus request fields are shared between these calls and are cleared
 * on stop.
 */
package com.jalrino.talk.ui.cxim.audio;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

public class AudioRecorder implements AudioManager.OnAudioFocusChangeListener {
    private Context context;
    private MediaRecorder recorder;
    private AudioManager audioManager;
    private AudioFocusRequest focusRequest;

    public AudioRecorder(Context context) {
        this.context = context;
    }

    public void startRecording(String fileName) {
        // 请求音频焦点
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // API 26 and up need an AudioFocusRequest object, which stopRecording must later pass back
        // to abandon focus. Older versions register this listener on the voice call stream
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(this, new Handler())
                    .build();
            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN);
        }


        try {
            recorder = new MediaRecorder();
            try {
                recorder.setAudioSamplingRate(16000);
                recorder.setAudioEncodingBitRate(15900);
            } catch (Resources.NotFoundException r) {
                r.printStackTrace();
            }

            recorder.setAudioChannels(1);
            // Source, output format, encoder, output file, prepare and start follow the order
            // MediaRecorder's state machine expects. Any failure is printed, the recorder is
            // released and audio focus is given back, and the method returns normally.
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);

            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(fileName);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            stopRecording();
        }
    }

    public void stopRecording() {
        // The fields are copied and nulled before teardown, so a second call, such as one from
        // onAudioFocusChange, finds nothing left to stop.
        final MediaRecorder recorderToStop = recorder;
        final AudioManager audioManagerToStop = audioManager;
        final AudioFocusRequest focusRequestToStop = focusRequest;
        recorder = null;
        audioManager = null;
        focusRequest = null;
        try {
            if (recorderToStop != null) {
                // stop, reset and release are handed over in that order. A RuntimeException from
                // them is swallowed, and focus is still abandoned in the finally block.
                OwnerToken.runSequence(
                        recorderToStop::stop,
                        recorderToStop::reset,
                        recorderToStop::release);
            }
        } catch (RuntimeException e) {
            // Runtime exceptions as stopping/resetting/releasing audio, ignore
        } finally {
            try {
                if (audioManagerToStop != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequestToStop != null) {
                        audioManagerToStop.abandonAudioFocusRequest(focusRequestToStop);
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        audioManagerToStop.abandonAudioFocus(this);
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only permanent loss stops recording; transient loss or ducking leaves it running.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            stopRecording();
        }
    }

    public interface OnErrorListener {
        void onError(String error);
    }

    public int getAmplitude() {
        try {
            // Returns 0 when no recorder exists, such as before startRecording or after
            // stopRecording, because the resulting exception is caught.
            return recorder.getMaxAmplitude();
        } catch (Exception e) {
            return 0;
        }
    }
}
