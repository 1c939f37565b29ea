package com.jalrino.talk.utils;

/** Callbacks of the friend-circle comment action popup. */
public final class CommentActionsPopup {

    /** Clears the highlight of the comment row the popup was opened for. */
    public interface HighlightListener {
        void resetBackground();
    }

    /**
     * Per-action hooks: bind adjusts an action view before showing (e.g. hides delete), and
     * onItemClick runs when an action is chosen. Implementers override the one they need.
     */
    public interface ItemActionListener<T> {
        default void bind(T item, int action) {
        }

        default void onItemClick(T item, int position) {
        }
    }

    private CommentActionsPopup() {
    }
}
