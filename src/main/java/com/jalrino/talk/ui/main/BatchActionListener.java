/*
 * Five no-argument callbacks with no return values, one per bulk action.
 */
package com.jalrino.talk.ui.main;

/**
 * Callbacks for batch selection actions.
 */
public interface BatchActionListener {
    void onSelectAll();

    void onCancel();

    void onComplete();

    void onDelete();

    void onReadAll();
}
