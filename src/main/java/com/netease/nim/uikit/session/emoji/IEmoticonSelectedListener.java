package com.netease.nim.uikit.session.emoji;

/** Receives what the user picks in the emoticon picker. */
public interface IEmoticonSelectedListener {

    /** An emoji's tag text (e.g. "[微笑]"), or "/DEL" for the delete key. */
    void onEmojiSelected(String key);

    /** A sticker from a catalog (e.g. "我的收藏") given by its image address. */
    void onStickerSelected(String categoryName, String stickerName);

    /** A sticker of an official pack; listeners that do not show packs need not handle it. */
    default void onOfficialPackStickerSelected(String packId, int stickerId, String stickerUrl, String url) {
    }
}
