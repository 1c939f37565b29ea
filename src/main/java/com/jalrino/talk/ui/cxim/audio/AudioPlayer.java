package com.jalrino.talk.ui.cxim.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * The one player for voice messages in the chat list. Only one clip plays at a time; starting
 * another stops the current one. Each start carries a key (the row's message identity) that rows
 * compare with getCurrentKey to tell whether the playback is theirs. The listener hears:
 * onCanceled when playback started, onCaptured when paused, onCropped when resumed, onDeleted when
 * the clip played to its end, and onPicked when it was stopped or failed.
 */
public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private final OwnerToken owner = new OwnerToken();
    private MediaPlayer player;
    private MediaUriListener listener;
    private Uri uri;
    private Object currentKey;
    private boolean prepared;
    /** Duration of the last clip, kept after it ended so a row can show its full length again. */
    private int lastDuration;

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public void start(Context context, Uri uri, MediaUriListener listener, Object key) {
        stop();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        final long token = owner.bind(mediaPlayer);
        this.player = mediaPlayer;
        this.listener = listener;
        this.uri = uri;
        this.currentKey = key;
        this.prepared = false;
        this.lastDuration = 0;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        mediaPlayer.setOnPreparedListener(mp -> {
            if (!owner.isCurrent(mp, token)) return;
            prepared = true;
            lastDuration = mp.getDuration();
            mp.start();
            if (listener != null) listener.onCanceled(uri);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (!owner.isCurrent(mp, token)) return;
            lastDuration = mp.getDuration();
            release();
            if (listener != null) listener.onDeleted(uri);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (owner.isCurrent(mp, token)) {
                OwnerToken.runSequence(this::release,
                        () -> { if (listener != null) listener.onPicked(uri); },
                        () -> { });
            }
            return true;
        });
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            release();
            if (listener != null) listener.onPicked(uri);
        }
    }

    /** Stops and releases the current clip, if any; its listener hears onPicked. */
    public void stop() {
        if (player == null) {
            return;
        }
        MediaUriListener stopped = listener;
        Uri stoppedUri = uri;
        if (prepared) {
            try {
                lastDuration = player.getDuration();
            } catch (IllegalStateException ignored) {
            }
        }
        release();
        if (stopped != null) {
            stopped.onPicked(stoppedUri);
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            if (listener != null) listener.onCaptured(uri);
        }
    }

    public void resume() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            if (listener != null) listener.onCropped(uri);
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Key passed to start for the clip now held (playing or paused); null when none. */
    public Object getCurrentKey() {
        return currentKey;
    }

    /** Duration in milliseconds of the current clip, or of the last one once it ended. */
    public int getDuration() {
        if (player != null && prepared) {
            try {
                return player.getDuration();
            } catch (IllegalStateException ignored) {
            }
        }
        return lastDuration;
    }

    /** Playback position in milliseconds; 0 when nothing is held. */
    public int getPosition() {
        if (player != null && prepared) {
            try {
                return player.getCurrentPosition();
            } catch (IllegalStateException ignored) {
            }
        }
        return 0;
    }

    private void release() {
        MediaPlayer old = player;
        owner.invalidate();
        player = null;
        listener = null;
        uri = null;
        currentKey = null;
        prepared = false;
        if (old != null) {
            try {
                old.release();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
