/*
 * Maps integer message types to a view holder class plus a send layout and a receive layout, kept
 * in three SparseArrays that share the same keys. The single, eagerly built instance fills the
 * arrays in its constructor through registerDefaults. Later register calls can only add types that
 * are not yet present, because a repeated type is logged and ignored. Lookups never return null:
 * an unregistered type falls back to the unknown view holder class and the unknown send or receive
 * layout. For example, type 7, which registerDefaults skips, gets UnkownMessageContentViewHolder.
 */
package com.jalrino.talk.ui.cxim.message;

import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.LayoutRes;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.viewholder.AudioMessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.CardContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.FileMessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.GuessMessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.ImageMessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.InvitationCardContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.LocationMessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.MessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.NotifyAssistantViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.PokeStampContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.RichNotificationViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.ShareContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.SimpleNotificationViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.StickerImageViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.SxyRedPacketMessageViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.SxyRedPacketTipViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.TextMessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.TransferMessageViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.UnkownMessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.UserCardMessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.VideoMessageContentViewHolder;
import com.jalrino.talk.ui.cxim.viewholder.WebRtcContentViewHolder;

/**
 * 按消息类型管理 view holder 类及其发送/接收布局
 */
public class MessageViewHolderManager {
    private static final String TAG = "ImMessageViewHolderManager";
    /**
     * Created when the class loads, so the default types are registered before getInstance can
     * return anything.
     */
    private static MessageViewHolderManager instance = new MessageViewHolderManager();

    /**
     * Keyed by message type; an entry here is what marks a type as registered, and the two layout
     * arrays only gain a key when this one does.
     */
    private SparseArray<Class<? extends MessageContentViewHolder>> viewHolderClasses;
    /**
     * Layout resource ids per type for each side, boxed so that a missing key reads as null rather
     * than 0.
     */
    private SparseArray<Integer> sendLayouts;
    private SparseArray<Integer> receiveLayouts;

    private MessageViewHolderManager() {
        viewHolderClasses = new SparseArray<>();
        sendLayouts = new SparseArray<>();
        receiveLayouts = new SparseArray<>();

        // Runs after all three arrays exist, since register writes into each of them.
        registerDefaults();
    }

    public static MessageViewHolderManager getInstance() {
        return instance;
    }

    /**
     * Some types reuse one layout for both sides, and 0 and 12 share the simple notification
     * layout while using different holder classes; numbers not listed, such as 7, 8, 11 and 21,
     * take the unknown fallbacks.
     */
    private void registerDefaults() {
        register(0, SimpleNotificationViewHolder.class, R.layout.conversation_simple_notification, R.layout.conversation_simple_notification);
        register(1, TextMessageContentViewHolder.class, R.layout.conversation_item_text_send, R.layout.conversation_item_text_receive);
        register(2, AudioMessageContentViewHolder.class, R.layout.conversation_item_audio_send, R.layout.conversation_item_audio_receive);
        register(3, ImageMessageContentViewHolder.class, R.layout.conversation_item_image_send, R.layout.conversation_item_image_receive);
        register(4, LocationMessageContentViewHolder.class, R.layout.conversation_item_location_send, R.layout.conversation_item_location_receive);
        register(5, FileMessageContentViewHolder.class, R.layout.conversation_item_file_send, R.layout.conversation_item_file_receive);
        register(6, VideoMessageContentViewHolder.class, R.layout.conversation_item_video_send, R.layout.conversation_item_video_send);
        register(9, InvitationCardContentViewHolder.class, R.layout.conversation_item_invitationcard_send, R.layout.conversation_item_invitationcard_receive);
        register(10, UserCardMessageContentViewHolder.class, R.layout.conversation_item_user_card_send, R.layout.conversation_item_user_card_receive);
        register(12, RichNotificationViewHolder.class, R.layout.conversation_simple_notification, R.layout.conversation_simple_notification);
        register(13, StickerImageViewHolder.class, R.layout.conversation_item_sticker_image, R.layout.conversation_item_sticker_image);
        register(14, GuessMessageContentViewHolder.class, R.layout.conversation_item_guess_send, R.layout.conversation_item_guess_send);
        register(15, PokeStampContentViewHolder.class, R.layout.conversation_poke_stamp_send, R.layout.conversation_poke_stamp_send);
        register(16, CardContentViewHolder.class, R.layout.conversation_item_name_card_send, R.layout.conversation_item_name_card_send);
        register(17, ShareContentViewHolder.class, R.layout.conversation_item_share_msg_send, R.layout.conversation_item_share_msg_send);
        register(18, WebRtcContentViewHolder.class, R.layout.conversation_item_webrtc_send, R.layout.conversation_item_webrtc_send);
        register(19, NotifyAssistantViewHolder.class, R.layout.conversation_item_notify_assistant_send, R.layout.conversation_item_notify_assistant_send);
        register(20, TransferMessageViewHolder.class, R.layout.conversation_item_transfer_send, R.layout.conversation_item_transfer_receive);
        register(22, SxyRedPacketMessageViewHolder.class, R.layout.conversation_item_red_pack_send, R.layout.conversation_item_red_pack_receive);
        register(23, SxyRedPacketTipViewHolder.class, R.layout.red_packet_open_item, R.layout.red_packet_open_item);
    }

    @LayoutRes
    public int getSendLayout(int type) {
        // A type registered with a send layout of 0 gets 0 back here rather than the fallback,
        // because only a missing key yields null.
        Integer layout = sendLayouts.get(type);
        if (layout == null) {
            return R.layout.conversation_item_unknown_send;
        } else {
            return layout;
        }
    }

    /**
     * The first registration of a type wins: a second call with the same type, including one for a
     * default type, leaves all three entries unchanged and only logs an error, without throwing.
     */
    public void register(int type, Class<? extends MessageContentViewHolder> viewHolder, int sendLayout, int receiveLayout) {
        // Only rejects the case where both layouts are 0; a single zero layout is stored as given.
        if (sendLayout == 0 && receiveLayout == 0) {
            // 必须要有一个布局
            throw new IllegalArgumentException("must set message content viewHolder layout ");
        }
        // The class array decides whether the type is new, and all three puts run together so the
        // arrays keep the same key set.
        if (viewHolderClasses.get(type) == null) {
            viewHolderClasses.put(type, viewHolder);
            sendLayouts.put(type, sendLayout);
            receiveLayouts.put(type, receiveLayout);
        } else {
            Log.e(MessageViewHolderManager.class.getSimpleName(), "re-register message view holder " + viewHolder.getSimpleName());
        }
    }

    /**
     * Example: getViewHolderClass(3) returns ImageMessageContentViewHolder, while an unregistered
     * type such as 8 returns UnkownMessageContentViewHolder instead of null.
     */
    public Class<? extends MessageContentViewHolder> getViewHolderClass(int type) {
        Class<? extends MessageContentViewHolder> viewHolderClass = viewHolderClasses.get(type);
        if (viewHolderClass == null) {
            String errorMessage = "not register messageContentViewHolder for messageType " + type + ", fall-back to UnknownMessageContentViewHolder";
            return UnkownMessageContentViewHolder.class;
        } else {
            return viewHolderClass;
        }
    }

    @LayoutRes
    public int getReceiveLayout(int type) {
        // Same lookup as getSendLayout against the receive array; type 6 returns the video send
        // layout here because registerDefaults gave it that layout for both sides.
        Integer layout = receiveLayouts.get(type);
        if (layout == null) {
            return R.layout.conversation_item_unknown_receive;
        } else {
            return layout;
        }
    }
}
