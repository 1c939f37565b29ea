/*
 * Binds a voice message row. It reads the duration from the message's JSON content, sizes the
 * bubble to match, and shows playing, paused or stopped state with an animated icon and a seconds
 * label. A tap finds a local file (the content's localPath, or the seq plus ".mp3" in the download
 * directory), downloads it if it is missing, and hands it to the shared AudioPlayer with a key
 * built from account, IM token, conversation and seq. Each asynchronous callback is checked again
 * against the bind token, the account and token captured at bind, and the fragment's view
 * generation, so results meant for a recycled row or a switched account are dropped. While audio
 * plays, a Handler polls the player every 300 ms to refresh the label.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.FileUtils;
import com.selbelia.mpImSdk.DataBase.DBHelper;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.selbelia.mpImSdk.DataBase.ImDataBase;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.security.StoragePaths;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.cxim.audio.AudioPlayer;
import com.jalrino.talk.ui.cxim.audio.MediaUriListener;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.utils.FileDownloader;
import com.jalrino.talk.utils.GlobalContext;
import com.jalrino.talk.widget.menu.annotation.RegisterViewHolder;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音消息
 */
@RegisterViewHolder
public class AudioMessageContentViewHolder extends MediaMessageContentViewHolder {
    public static final String TAG = AudioMessageContentViewHolder.class.getSimpleName();
    // Playback keys of downloads started in this process and not yet finished. Touched on the UI thread only.
    private static final Set<Object> DOWNLOADING_AUDIO = new HashSet<>();
    /**
     * Row playback states. PAUSE means the player still holds this row's key but is not playing.
     */
    private static final int PLAY_STATE_PLAYING = 1;
    private static final int PLAY_STATE_STOP = 2;
    private static final int PLAY_STATE_PAUSE = 3;
    // 表现语音可扩大的大小
    @BindView(R.id.message_item_audio_container)
    FrameLayout containerView;
    @BindView(R.id.message_item_audio_unread_indicator)
    ImageView unreadIndicator;
    @BindView(R.id.message_item_audio_duration)
    TextView durationLabel;
    @BindView(R.id.message_item_audio_playing_animation)
    ImageView animationView;
    private int playState = PLAY_STATE_STOP;
    /**
     * Durations up to this many seconds grow the bubble along the curve in calculateBubbleWidth.
     * Longer durations get the maximum width.
     */
    public static int MAX_AUDIO_TIME_SECOND = 120;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * holder. All polling runs through it, and onBind and onViewRecycled clear it.
     */
    private Handler handlerTimes = new Handler();
    // 播放中定时刷新播放进度
    private Runnable currentRunnable = new Runnable() {
        @Override
        public void run() {
            // While the player holds this row's key and is playing, the label shows the elapsed
            // whole seconds and the poll reschedules itself. For example, a position of 4500 ms
            // shows 4". Otherwise the loop ends: playState is synced from the player and the
            // animation is stopped.
            if (audioBindToken != null && boundPlaybackState() == PLAY_STATE_PLAYING && AudioPlayer.getInstance().getDuration() > 0) {
                playState = PLAY_STATE_PLAYING;
                updateTime(AudioPlayer.getInstance().getPosition() / 1000);
                handlerTimes.postDelayed(this, 300);
            } else if (audioBindToken != null) {
                playState = boundPlaybackState();
                stop();
            }
        }
    };
    /**
     * Owner and marker hold the user id and IM token captured at bind. The token is a fresh object
     * on each bind and null after recycle, and callbacks compare it by identity.
     */
    private String audioBindOwner;
    private String audioBindMarker;
    private Object audioBindToken;

    public AudioMessageContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);

    }


    private void play() {
        // The container is highlighted only for outgoing messages (direction not 0), and only
        // while playState is PLAYING.
        containerView.setSelected(message.getDirection() != 0 && playState == PLAY_STATE_PLAYING);
        if (!(animationView.getBackground() instanceof AnimationDrawable)) {
            initPlayAnim();
        }
        if (animationView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) animationView.getBackground();
            if (animation != null) {
                animation.start();
            }

        }
    }

    private void stop() {
        containerView.setSelected(false);
        if (animationView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) animationView.getBackground();
            if (animation != null) {
                animation.stop();
                // After the frame animation stops, the background is swapped for the static
                // final-frame drawable.
                endPlayAnim();
            }

        }
    }

    /**
     * 更新语音消息的时间
     **/
    private void updateTime(long time) {
        // A negative time clears the label instead of showing a value.
        if (time >= 0L) {
            durationLabel.setText(time + "\"");
        } else {
            durationLabel.setText("");
        }
    }

    private Object audioPlaybackKey(QueryMessageBean item, String owner, String marker) {
        // List equality compares element by element, so keys built in separate calls match the
        // player's current key when owner, marker, conversation and seq all agree.
        return Arrays.asList(owner, marker, item.getConvId(), item.getSeq());
    }

    private int boundPlaybackState() {
        AudioPlayer instance = AudioPlayer.getInstance();
        // A message with seq 0 or less never matches, so it always reads as STOP. A key that
        // matches another row's playback also reads as STOP.
        if (currentAudioOwner(audioBindOwner, audioBindMarker)
                && message != null && message.getSeq() > 0L
                && java.util.Objects.equals(audioPlaybackKey(message, audioBindOwner, audioBindMarker), instance.getCurrentKey())) {
            return instance.isPlaying() ? PLAY_STATE_PLAYING : PLAY_STATE_PAUSE;
        }
        return PLAY_STATE_STOP;
    }

    private boolean currentAudioOwner(String owner, String marker) {
        // The binding counts as current only if the owner is non-empty, equals both the chat user
        // id and the stored account, and the marker equals the stored IM token. Any account or
        // token change therefore turns older callbacks into no-ops.
        return !TextUtils.isEmpty(owner)
                && TextUtils.equals(owner, ChatManager.Instance().getUserId())
                && TextUtils.equals(owner, AppPrefs.getAccount())
                && java.util.Objects.equals(marker, AppPrefs.getImTokenRaw());
    }



    private void startAudio(File file) {
        // The binding is copied into locals so the listener keeps the message and account that
        // were current when playback began.
        QueryMessageBean item = message;
        String owner = audioBindOwner;
        String marker = audioBindMarker;
        if (!currentAudioOwner(owner, marker)) {
            return;
        }
        int generation = fragment.getConversationViewGeneration();
        // The animated list background is set before start so that play() later finds an
        // AnimationDrawable to run.
        initPlayAnim();
        AudioPlayer.getInstance().start(fragment.getContext(), Uri.fromFile(file), playbackListener(item, owner, marker, generation), audioPlaybackKey(item, owner, marker));
    }

    private void initPlayAnim() {
        if (message.getDirection() == 0) {
            animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_left);
        } else {
            animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_right);
        }
    }

    private void endPlayAnim() {
        if (message.getDirection() == 0) {
            animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_left_3);
        } else {
            animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_right_3);
        }
    }

    private MediaUriListener playbackListener(QueryMessageBean item, String owner, String marker, int generation) {
        return new MediaUriListener() {
            // Ensures the incoming message is marked as played at most once per playback listener.
            private boolean played;

            @Override
            public void onCaptured(Uri uri) {
                runForPlayback(item, owner, marker, generation, () -> {
                    playState = PLAY_STATE_PAUSE;
                    stop();
                    handlerTimes.removeCallbacks(currentRunnable);
                });
            }

            @Override
            public void onCanceled(Uri uri) {
                // The played flag is saved even when the row no longer shows this message, as long
                // as the account still matches. A failed save is swallowed so playback continues.
                if (currentAudioOwner(owner, marker) && item.getDirection() == 0 && !played) {
                    try {
                        ChatManager.Instance().setMessageisPlayed(item);
                        played = true;
                    } catch (RuntimeException e) {
                        // 已播放状态保存失败时不影响播放
                    }
                }
                runForPlayback(item, owner, marker, generation, () -> {
                    // The unread dot reflects the item's isPlayed value as it stands after the
                    // save attempt above.
                    unreadIndicator.setVisibility(item.getDirection() == 0 && item.getIsPlayed() != 1 ? View.VISIBLE : View.GONE);
                    playState = PLAY_STATE_PLAYING;
                    handlerTimes.removeCallbacks(currentRunnable);
                    handlerTimes.postDelayed(currentRunnable, 100);
                    play();
                });
            }

            @Override
            public void onDeleted(Uri uri) {
                runForPlayback(item, owner, marker, generation, () -> {
                    playState = PLAY_STATE_STOP;
                    // The label goes back to the player's full duration in whole seconds.
                    updateTime(AudioPlayer.getInstance().getDuration() / 1000);
                    stop();
                    handlerTimes.removeCallbacks(currentRunnable);
                });
            }

            @Override
            public void onCropped(Uri uri) {
                runForPlayback(item, owner, marker, generation, () -> {
                    playState = PLAY_STATE_PLAYING;
                    play();
                    handlerTimes.removeCallbacks(currentRunnable);
                    handlerTimes.postDelayed(currentRunnable, 100);
                });
            }

            @Override
            public void onPicked(Uri uri) {
                runForPlayback(item, owner, marker, generation, () -> {
                    playState = PLAY_STATE_STOP;
                    stop();
                    handlerTimes.removeCallbacks(currentRunnable);
                });
            }
        };
    }

    private void runForPlayback(QueryMessageBean item, String owner, String marker, int generation, Runnable action) {
        fragment.runForViewGeneration(generation, () -> {
            // Dropped when the row was recycled (token null), the account or token changed, or no
            // message is bound.
            if (audioBindToken == null || !currentAudioOwner(owner, marker) || message == null) {
                return;
            }
            // A different bean object still counts as the same message when the item has a
            // positive seq and both seq and conversation id match. This covers the list
            // re-creating the bean for the same message.
            if (message != item && (item.getSeq() <= 0L || message.getSeq() != item.getSeq() || !java.util.Objects.equals(message.getConvId(), item.getConvId()))) {
                return;
            }
            action.run();
        });
    }


    @Override
    protected void onBind(QueryMessageBean item) {
        // A new token makes pending download callbacks from the previous binding of this row fail
        // their identity check.
        audioBindToken = new Object();
        audioBindOwner = ChatManager.Instance().getUserId();
        audioBindMarker = AppPrefs.getImTokenRaw();
        // Polls queued for the previously bound item are cleared before state is restored for the
        // new one.
        handlerTimes.removeCallbacksAndMessages(null);
        super.onBind(item);
        // 设置播放状态
        playState = boundPlaybackState();
        layoutByDirection();
        if (item.getDirection() == 0) {
            unreadIndicator.setVisibility(item.getIsPlayed() != 1 ? View.VISIBLE : View.GONE);
        } else {
            unreadIndicator.setVisibility(View.GONE);
        }
        try {
            JSONObject json = new JSONObject(item.getContent());
            // The duration is in seconds. If it is missing it becomes 0, which gives the minimum
            // width and a 0" label.
            long duration = json.optInt("duration", 0);
            // 设置气泡宽度
            setAudioBubbleWidth(duration);
            if (playState != PLAY_STATE_PLAYING) {
                updateTime(duration);
                stop();
            } else {
                play();
                handlerTimes.postDelayed(currentRunnable, 100);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据方向来设置布局
     **/
    private void layoutByDirection() {
        ViewCompat.setBackgroundTintList(animationView, ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(),
                message.getDirection() == 0 ? R.color.im_text_primary : R.color.im_on_message_outgoing)));
        if (message.getDirection() == 0) {
            setGravity(animationView, Gravity.CENTER_VERTICAL | Gravity.LEFT);
            setGravity(durationLabel, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            containerView.setBackgroundResource(R.drawable.im_chat_file_incoming);
            containerView.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
            animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_left);
            durationLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.im_text_primary));
        } else {
            setGravity(animationView, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            setGravity(durationLabel, Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Outgoing messages never show the unread dot.
            unreadIndicator.setVisibility(View.GONE);
            containerView.setBackgroundResource(R.drawable.im_chat_file_outgoing);
            containerView.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
            animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_right);
            durationLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.im_on_message_outgoing));
        }
    }


    protected final void setGravity(View view, int gravity) {
        // Assumes the parent is a FrameLayout, otherwise the cast throws. The params are changed
        // in place without setLayoutParams, so the new gravity applies at the next layout pass.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = gravity;
    }

    public static int getAudioMaxEdge() {
        return (int) (0.6 * ScreenUtil.screenMin);
    }

    public static int getAudioMinEdge() {
        return (int) (0.1875 * ScreenUtil.screenMin);
    }

    private void setAudioBubbleWidth(long duration) {
        int bubbleWidth = calculateBubbleWidth(duration, MAX_AUDIO_TIME_SECOND);
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        layoutParams.width = bubbleWidth;
        containerView.setLayoutParams(layoutParams);

    }

    private int calculateBubbleWidth(long durationSeconds, int maxDurationSeconds) {
        // Worked example: with a minimum of 144 dp and a maximum of 240 dp, a 10 s clip gives
        // atan(1) ≈ 0.785, and times the factor that is ≈ 0.5, so the width is about 192 dp. A 120
        // s clip gives about 235 dp.
        int minWidth = ScreenUtil.dip2px(9 * 16);
        int maxWidth = ScreenUtil.dip2px(15 * 16);
        int bubbleWidth;
        if (durationSeconds <= 0) {
            bubbleWidth = minWidth;
        } else if (durationSeconds > 0 && durationSeconds <= maxDurationSeconds) {
            bubbleWidth = (int) (minWidth + (maxWidth - minWidth) * 0.6366197723675814 * Math.atan((double) durationSeconds / 10));
        } else {
            bubbleWidth = maxWidth;
        }
        // A final clamp keeps the width within [minWidth, maxWidth].
        if (bubbleWidth < minWidth) {
            bubbleWidth = minWidth;
        } else if (bubbleWidth > maxWidth) {
            bubbleWidth = maxWidth;
        }
        return bubbleWidth;
    }


    @Override
    protected void onItemClick() {
        // Taps are ignored once the account or IM token has changed since bind.
        if (!currentAudioOwner(audioBindOwner, audioBindMarker)) {
            return;
        }
        // State is re-read because another row may have taken over the shared player since bind.
        playState = boundPlaybackState();
        super.onItemClick();
        if (playState == PLAY_STATE_STOP) {
            try {
                JSONObject json = new JSONObject(message.getContent());
                String remotePath = json.optString("remotePath");
                String localPath = json.optString("localPath");
                File file = null;
                if (FileUtils.isFileExists(localPath)) {
                    File localFile = new File(localPath);
                    if (localFile.isFile()) {
                        file = localFile;
                    }
                }
                if (file == null) {
                    String dir = StoragePaths.downloadDir;
                    String fileName = message.getSeq() + ".mp3";
                    Log.e(TAG, "onClick: " + dir);
                    file = new File(dir, fileName);
                }
                // Whatever is playing elsewhere is stopped before this file starts or begins
                // downloading.
                AudioPlayer.getInstance().stop();
                if (file.exists()) {
                    startAudio(file);
                } else {
                    // A state of 2 is set just below when a download starts, so repeated taps
                    // during a download do nothing.
                    if (message.getIsDownloaded() == 2 && DOWNLOADING_AUDIO.contains(audioPlaybackKey(message, audioBindOwner, audioBindMarker))) {
                        return;
                    }
                    // The row is marked 2 before downloading. If that mark cannot be saved, no
                    // download starts.
                    if (!setAudioDownloaded(message, 2, audioBindOwner, audioBindMarker)) {
                        return;
                    }
                    downLoadFile(remotePath, file);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (playState == PLAY_STATE_PLAYING) {
            AudioPlayer.getInstance().pause();
            playState = PLAY_STATE_PAUSE;
            stop();
            handlerTimes.removeCallbacks(currentRunnable);
        } else if (playState == PLAY_STATE_PAUSE) {
            AudioPlayer.getInstance().resume();

            playState = PLAY_STATE_PLAYING;
            play();
            handlerTimes.removeCallbacks(currentRunnable);
            handlerTimes.postDelayed(currentRunnable, 100);
        }
    }

    private boolean setAudioDownloaded(QueryMessageBean item, int state, String owner, String marker) {
        if (!currentAudioOwner(owner, marker) || item.getSeq() <= 0L) {
            return false;
        }
        try {
            ImDataBase db = DBHelper.getInstance(itemView.getContext().getApplicationContext()).getDb();
            // Writes only when the open database name is the owner followed by "_db", so a
            // database that belongs to another account is never changed.
            if (db == null || !(owner + "_db").equals(db.getOpenHelper().getDatabaseName())) {
                return false;
            }
            db.imDAO().setMessageisDownload(state, item.getSeq());
            // The in-memory bean is updated only after the database write succeeds.
            item.setIsDownloaded(state);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void downLoadFile(String url, File target) {
        QueryMessageBean item = message;
        String owner = audioBindOwner;
        String marker = audioBindMarker;
        // The binding is captured so the UI-thread callbacks can tell whether this row still shows
        // the same message.
        Object token = audioBindToken;
        int generation = fragment.getConversationViewGeneration();
        Object downloadKey = audioPlaybackKey(item, owner, marker);
        DOWNLOADING_AUDIO.add(downloadKey);
        FileDownloader.download(url, target.getParent(), target.getName(), new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(File file) {
                file.renameTo(target);
                GlobalContext.runOnUiThread(() -> {
                    DOWNLOADING_AUDIO.remove(downloadKey);
                    // The file is marked downloaded (1) regardless of which row is now visible.
                    // Playback starts only if the original binding and view generation are still
                    // current.
                    if (!currentAudioOwner(owner, marker) || !setAudioDownloaded(item, 1, owner, marker)) {
                        return;
                    }
                    runForAudioBinding(token, generation, () -> startAudio(target));
                });
            }

            @Override
            public void onFail() {
                GlobalContext.runOnUiThread(() -> {
                    DOWNLOADING_AUDIO.remove(downloadKey);
                    if (!currentAudioOwner(owner, marker)) {
                        return;
                    }
                    // Resets the state to 0 so a later tap can retry the download.
                    setAudioDownloaded(item, 0, owner, marker);
                    runForAudioBinding(token, generation, () -> ToastUtils.show("下载失败!"));
                });
            }
        });
    }

    private void runForAudioBinding(Object token, int generation, Runnable action) {
        fragment.runForViewGeneration(generation, () -> {
            // The token is compared by identity, so any rebind or recycle since the download
            // started cancels the action.
            if (audioBindToken != token) {
                return;
            }
            action.run();
        });
    }

    @Override
    public void onViewRecycled() {
        // A null token makes pending runForPlayback actions return early. Clearing the Handler
        // ends the polling loop.
        audioBindToken = null;
        playState = PLAY_STATE_STOP;
        stop();
        handlerTimes.removeCallbacksAndMessages(null);
        super.onViewRecycled();
    }


}
