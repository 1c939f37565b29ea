/*
 * Shows confirmation dialogs before sharing a message, an image or QR card, an avatar card, or a
 * contact card. Every variant funnels into buildAndShowDialog. That method skips operation ids
 * already stored in the "mina_share_operations" preferences, then builds a recipient row, a card
 * preview and a note. It runs onConfirmed only after SingleShotOperation commits the id through
 * markOperationOnce. Because the id is persisted, reusing it across dialogs or restarts shows
 * nothing again. shareContactCard builds a JSON card payload and sends it as a custom message only
 * on confirmation.
 */
package com.jalrino.talk.ui.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.management.ManagementMessageSender;

import java.util.ArrayList;
import java.util.UUID;

public final class ShareDialogs {
    public static final String SHARE_OPERATION_KEY = "mina.share.operation";

    private ShareDialogs() {
    }

    /**
     * Each call returns a fresh random id; callers reuse an id to keep a repeated prompt for the
     * same share from appearing twice.
     */
    public static String newOperationId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Class-level synchronization stops two commits from both seeing the id absent. commit writes
     * synchronously, so false means the id already existed or the write failed. Nothing shown here
     * ever removes ids.
     */
    private static synchronized boolean markOperationOnce(Context context, String operationId) {
        SharedPreferences tokens = context.getApplicationContext()
                .getSharedPreferences("mina_share_operations", Context.MODE_PRIVATE);
        if (tokens.contains(operationId)) return false;
        return tokens.edit().putBoolean(operationId, true).commit();
    }

    public static void showConfirmDialog(Activity activity,
                                         String opId,
                                         String targetName,
                                         String messageContent,
                                         @Nullable Drawable imageDrawable,
                                         Runnable onConfirmed) {
        showConfirmDialogWithCancel(activity, opId, targetName,
                messageContent, imageDrawable, onConfirmed, null);
    }

    public static void showConfirmDialogWithCancel(Activity activity,
                                                   String opId,
                                                   String targetName,
                                                   String messageContent,
                                                   @Nullable Drawable imageDrawable,
                                                   Runnable onConfirmed,
                                                   Runnable onCanceled) {
        // This variant shows no recipient avatar and no group permission check, because it passes
        // no access target; a non-null image becomes the card preview.
        buildAndShowDialog(activity, opId, targetName, messageContent, null, null, false,
                imageDrawable, onConfirmed, onCanceled, null, false);
    }

    public static void showFriendCardDialog(Activity activity,
                                            String opId,
                                            String targetName,
                                            String cardName,
                                            Drawable qrDrawable,
                                            String cardUserId,
                                            int targetChatType,
                                            Runnable onConfirmed,
                                            Runnable onCanceled) {
        // cardUserId becomes the access target, which drives both the recipient avatar lookup and,
        // when targetChatType is 1, the group send check on confirm.
        buildAndShowDialog(activity, opId, targetName, cardName, null, null, false,
                qrDrawable, onConfirmed, onCanceled, cardUserId, targetChatType == 1);
    }

    public static void showImageCardDialog(Activity activity,
                                           String opId,
                                           String targetName,
                                           String cardName,
                                           String avatarUrl,
                                           String targetChatId,
                                           boolean targetIsGroup,
                                           Runnable onConfirmed) {
        // The avatar URL and chat id feed the card preview. With no access target there is no
        // recipient avatar or permission check, and cancelling runs no callback.
        buildAndShowDialog(activity, opId, targetName, cardName, avatarUrl, targetChatId,
                targetIsGroup, null, onConfirmed, null, null, false);
    }

    private static void buildAndShowDialog(Activity activity,
                                           String opId,
                                           String targetName,
                                           String cardName,
                                           @Nullable String avatarUrl,
                                           @Nullable String avatarCacheKey,
                                           boolean isGroupAvatar,
                                           @Nullable Drawable qrDrawable,
                                           Runnable onConfirmed,
                                           Runnable onCanceled,
                                           @Nullable String accessTargetId,
                                           boolean targetIsGroup) {
        // When the activity is finishing or the id is already recorded, nothing is shown and
        // neither callback ever runs.
        if (activity.isFinishing()) return;
        if (activity.getApplicationContext().getSharedPreferences("mina_share_operations",
                Context.MODE_PRIVATE).contains(opId)) return;
        // Guards against the same share operation being sent more than once
        SingleShotOperation operation = new SingleShotOperation(opId,
                operationId -> markOperationOnce(activity, operationId));
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        // This truncates instead of rounding like dpToPx, e.g. 24dp at density 2.75 gives 66 px.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding, padding, padding);

        LinearLayout recipientRow = new LinearLayout(activity);
        recipientRow.setGravity(Gravity.CENTER_VERTICAL);
        recipientRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView sendToLabel = createTextView(activity, "发送给", 14, R.color.im_text_secondary);
        recipientRow.addView(sendToLabel);
        // getLocalFriendInfo may return null, in which case the avatar loader gets a null URL and
        // falls back using the id.
        if (accessTargetId != null) {
            FriendBean targetInfo = ChatManager.Instance().getLocalFriendInfo(accessTargetId);
            ImageView targetAvatar = new ImageView(activity);
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(
                    dpToPx(activity, 40), dpToPx(activity, 40));
            avatarParams.setMarginStart(dpToPx(activity, 12));
            avatarParams.setMarginEnd(dpToPx(activity, 12));
            recipientRow.addView(targetAvatar, avatarParams);
            AvatarLoader.loadAvatarWithFallback(targetAvatar,
                    targetInfo == null ? null : targetInfo.getAvatar(),
                    accessTargetId, targetIsGroup);
        }
        LinearLayout recipientTextLayout = new LinearLayout(activity);
        recipientTextLayout.setOrientation(LinearLayout.VERTICAL);
        TextView recipientName = createTextView(activity, targetName, 16, R.color.im_text_primary);
        recipientName.setTypeface(null, Typeface.BOLD);
        recipientTextLayout.addView(recipientName);
        recipientTextLayout.addView(
                createTextView(activity, "请确认接收对象", 12, R.color.im_text_secondary));
        // Zero width with weight 1 lets the name column fill whatever the label and avatar leave.
        recipientRow.addView(recipientTextLayout,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        container.addView(recipientRow);

        View divider = new View(activity);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.im_divider));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, dpToPx(activity, 0.5f)));
        dividerParams.topMargin = dpToPx(activity, 16);
        container.addView(divider, dividerParams);

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dpToPx(activity, 16), dpToPx(activity, 16),
                dpToPx(activity, 16), dpToPx(activity, 16));
        card.setBackgroundResource(R.drawable.im_account_secondary);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.topMargin = dpToPx(activity, 24);
        container.addView(card, cardParams);

        ImageView qrCode = new ImageView(activity);
        qrCode.setContentDescription(cardName);
        int previewWidth = activity.getWindow().getDecorView().getWidth();
        // The decor view reports 0 before its first layout, so screen width is used instead.
        if (previewWidth <= 0) previewWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int preferredSize = qrDrawable == null ? 48 : 250;
        // The size is the preferred size capped by the available width. At density 3, width 1080
        // and padding 72, a QR gets min(750, max(144, 792)) = 750 px and an avatar gets 144 px. At
        // width 720, a QR gets 432 px.
        int qrSize = Math.min(dpToPx(activity, preferredSize),
                Math.max(dpToPx(activity, 48), previewWidth - padding * 4));
        if (qrDrawable != null) {
            // The QR spans the card width at qrSize height and FIT_CENTER keeps its proportions;
            // the avatar path uses a fixed square instead.
            card.addView(qrCode, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, qrSize));
            qrCode.setImageDrawable(qrDrawable);
            qrCode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            card.addView(qrCode, new LinearLayout.LayoutParams(qrSize, qrSize));
            AvatarLoader.loadAvatarWithFallback(qrCode, avatarUrl, avatarCacheKey, isGroupAvatar);
        }
        // Strips the tags callers prepend, such as the contact-card prefix from shareContactCard,
        // and uses a default title when nothing remains.
        String cleanName = cardName.replace("[个人名片] ", "")
                .replace("[二维码图片]", "").trim();
        TextView cardTitle = createTextView(activity,
                cleanName.isEmpty() ? "二维码分享卡" : cleanName, 16, R.color.im_text_primary);
        cardTitle.setTypeface(null, Typeface.BOLD);
        cardTitle.setPadding(0, dpToPx(activity, 12), 0, dpToPx(activity, 6));
        card.addView(cardTitle);
        String cardSubtitle = qrDrawable == null ? "个人名片 · 点击查看资料" : "将分享完整二维码卡片";
        card.addView(createTextView(activity, cardSubtitle, 12, R.color.im_text_secondary));

        String warning = qrDrawable == null
                ? "发送后，对方可点击名片查看资料。"
                : "以图片形式分享二维码卡片，加入权限以当前设置为准。";
        TextView warningText = createTextView(activity, warning, 14, R.color.im_text_secondary);
        warningText.setPadding(0, dpToPx(activity, 20), 0, 0);
        warningText.setLineSpacing(0, 1.3f);
        container.addView(warningText);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(false);
        scrollView.addView(container,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(activity)
                .setTitle("确认分享")
                .setView(scrollView)
                .setNegativeButton("取消", (d, w) -> {
                    // The cancel button and back or outside dismissal both release the operation
                    // and run onCanceled, so the two paths behave alike.
                    operation.cancel();
                    if (onCanceled != null) onCanceled.run();
                })
                .setPositiveButton("确认发送", (d, w) -> {
                    // Group targets are checked for send permission before confirming
                    if (targetIsGroup && accessTargetId != null
                            && !ManagementMessageSender.canSend(activity, 1, accessTargetId)) {
                        // Denied sends return without committing. The dialog still closes, no
                        // callback runs and the id stays unrecorded, so a later dialog with the
                        // same id can appear.
                        return;
                    }
                    // onConfirmed runs only when the operation commits, so a repeated tap or a
                    // second dialog for the same id does nothing.
                    if (operation.tryComplete()) {
                        onConfirmed.run();
                    }
                })
                .setOnCancelListener(d -> {
                    operation.cancel();
                    if (onCanceled != null) onCanceled.run();
                })
                .show();
    }

    public static void shareContactCard(Activity activity,
                                        String contactUserId,
                                        int targetChatType,
                                        String targetChatId,
                                        String opId,
                                        Runnable onConfirmed) {
        shareContactCardWithCancel(activity, contactUserId, targetChatType, targetChatId,
                opId, onConfirmed, null);
    }

    public static void shareContactCardWithCancel(Activity activity,
                                                  String contactUserId,
                                                  int targetChatType,
                                                  String targetChatId,
                                                  String opId,
                                                  Runnable onConfirmed,
                                                  Runnable onCanceled) {
        // Either lookup may return null; display names then fall back to the raw ids.
        FriendBean contactUser = ChatManager.Instance().getLocalFriendInfo(contactUserId);
        FriendBean targetUser = ChatManager.Instance().getLocalFriendInfo(targetChatId);
        String contactName = displayNameOf(contactUser, contactUserId);
        JsonObject cardContent = new JsonObject();
        // The id is always present, while avatar, display name and alias are added only when the
        // contact is known locally.
        cardContent.addProperty("id", contactUserId);
        if (contactUser != null) {
            cardContent.addProperty("avatar", contactUser.getAvatar());
            cardContent.addProperty("displayName", contactUser.getDisplay_name());
            cardContent.addProperty("alias", contactUser.getAlias());
        }
        buildAndShowDialog(activity, opId, displayNameOf(targetUser, targetChatId),
                "[个人名片] " + contactName,
                contactUser == null ? null : contactUser.getAvatar(), contactUserId, false,
                null, () -> {
            // The message is sent only inside the confirmation callback, and the caller's
            // onConfirmed runs afterwards.
            ManagementMessageSender.getInstance().sendCustomMessage(activity,
                    targetChatType, targetChatId, cardContent, 16,
                    "[名片]", new ArrayList<>(), false);
            if (onConfirmed != null) onConfirmed.run();
        }, onCanceled, targetChatId, targetChatType == 1);
    }

    /**
     * Rounds to the nearest pixel, e.g. 40dp at density 2.75 gives 110 px.
     */
    private static int dpToPx(Activity activity, float dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    private static TextView createTextView(Activity activity, String text, int sizeSp, int colorRes) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(activity.getResources().getColor(colorRes));
        return textView;
    }

    /**
     * Prefers a non-empty alias, then the display name, then the id. A user with alias "" and
     * display name "Ann" yields "Ann", and an empty display name is returned as is.
     */
    public static String displayNameOf(FriendBean user, String fallbackId) {
        if (user == null) return fallbackId;
        if (user.getAlias() != null && !user.getAlias().isEmpty()) return user.getAlias();
        return user.getDisplay_name() != null ? user.getDisplay_name() : fallbackId;
    }
}
