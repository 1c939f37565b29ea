/*
 * Posts and clears system notifications for arriving chat messages. notifyMessage filters the
 * message and builds the text and a two-activity PendingIntent. show then ensures the channel
 * exists and posts the notification under a fixed tag, with an id folded from the message id.
 * cancelAll removes only the notifications under that tag. On API 23 and later it asks the system
 * for active notifications; below that it relies on postedIds, which toNotificationId fills only
 * on those older versions.
 */
package com.jalrino.talk.ui.cxim.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.selbelia.mpImSdk.DataBase.Entities.ConversationBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.bean.MessageArriveBean;
import com.jalrino.talk.ui.main.activity.MainActivity;

import java.util.LinkedHashSet;
import java.util.Set;

public class NotificationHelper {
    /**
     * After a channel is first created on a device, Android ignores later app changes to most of
     * its settings for the same id.
     */
    public static final String CHANNEL_ID = "im_notification_v2"; // 8.0+ channel id
    /**
     * Every notification from show is posted under this tag, which is how cancelAll picks them out
     * from other notifications.
     */
    private static final String NOTIFICATION_TAG = "ImChat notification tag";
    private static NotificationHelper instance;

    // API 23 以下无法查询活动通知，这里记录已发出的通知 id 以便清除
    private final Set<Integer> postedIds = new LinkedHashSet<>();

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public static void createChannel(Context context) {
        // NotificationChannel exists only from API 26; older versions take sound, lights and
        // vibration from the defaults set in show.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        // IMPORTANCE_HIGH lets the notification make sound and appear as a heads-up.
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "加密消息通知",
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true); // 显示角标
        channel.enableVibration(true);
        // Pattern in milliseconds: wait 0, vibrate 300, pause 200, vibrate 300.
        channel.setVibrationPattern(new long[]{0, 300, 200, 300});

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);

        // Creating a channel with an existing id does not reset settings the user changed, which
        // is why show can call this before every post.
        nm.createNotificationChannel(channel);
    }

    /**
     * 清空本类发出的 notification
     */
    public void cancelAll(Context context) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        // getActiveNotifications is only available from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 只清自己发的，避免影响其他来源
            StatusBarNotification[] active = nm.getActiveNotifications();
            for (StatusBarNotification sbn : active) {
                if (NOTIFICATION_TAG.equals(sbn.getTag())) {
                    nm.cancel(NOTIFICATION_TAG, sbn.getId());
                }
            }
        } else {
            // Only ids recorded by toNotificationId can be found here, at most the 256 most
            // recent, so older ones stay posted.
            for (Integer id : postedIds) {
                nm.cancel(NOTIFICATION_TAG, id);
            }
        }
        // On API 23 and later the set is never filled, so this clear only matters for the older
        // path.
        postedIds.clear();
    }

    private void show(Context context, String tag, int id, String title, String content, PendingIntent pendingIntent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = null;
        // Runs on every post so that a notification never targets a channel that does not yet
        // exist.
        createChannel(context);

        builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Without channels, DEFAULT_ALL supplies sound, vibration and lights.
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(content);

        Notification notification = builder.build();

        // Posting again with the same tag and id replaces the earlier notification instead of
        // adding another.
        nm.notify(tag, id, notification);
    }

    /**
     * 为收到的消息展示通知，免打扰会话不提示。
     */
    public void notifyMessage(Context context, MessageArriveBean msg) {
        if (msg == null) return;
        // Only direction 0 continues; any other value posts nothing.
        if (msg.getDirection() != 0) return;

        ConversationBean conversation = ChatManager.Instance().getConversation(msg.getConvId());

        // A conversation the chat manager cannot find, or one with isSilent equal to 1, gets no
        // notification.
        if (conversation == null || conversation.isSilent == 1) return;

        String content = msg.getPushContent();

        int unreadCount = conversation.getUnreadCount();

        // Example: 3 unread with push content "hi" gives "[3条]hi"; at 0 or 1 unread the text is
        // left as it is.
        if (unreadCount > 1)
            content = "[" + unreadCount + "条]" + content;

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // getActivities stacks the intents with the last on top, so a tap opens this conversation
        // intent with the plain MainActivity intent beneath it.
        Intent conversationIntent = new Intent(context, MainActivity.class);
        conversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        conversationIntent.putExtra("convId", msg.getConvId());
        conversationIntent.putExtra("convType", msg.getConvType());
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23. Using the notification id as the request code
        // gives each message its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras
        // when a code repeats. Below M, this call is the one that records the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivities(context, toNotificationId(msg.getMessageId()),
                    new Intent[]{intent, conversationIntent}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivities(context, toNotificationId(msg.getMessageId()),
                    new Intent[]{intent, conversationIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // This is the second toNotificationId call for the message. Below M the id is already in
        // the set, so nothing is evicted or added.
        show(context, NOTIFICATION_TAG, toNotificationId(msg.getMessageId()), "Mina", content, pendingIntent);
    }

    private int toNotificationId(long messageId) {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves; for example,
        // 0x100000005 gives 1 XOR 5, which is 4.
        int notifyId = (int) (messageId ^ (messageId >>> 32));
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // Caps the set at 256 by dropping the oldest entry, which LinkedHashSet iterates
            // first; an id that is already present causes no eviction and keeps its place in the
            // order.
            if (!postedIds.contains(notifyId) && postedIds.size() >= 256) {
                postedIds.remove(postedIds.iterator().next());
            }
            postedIds.add(notifyId);
        }
        return notifyId;
    }
}
