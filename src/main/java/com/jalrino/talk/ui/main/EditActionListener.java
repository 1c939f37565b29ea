/*
 * Callbacks an edit mode reports: select all, cancel, delete and complete.
 */
package com.jalrino.talk.ui.main;

public interface EditActionListener {

    void onSelectAll();

    void onCancel();

    void onDelete();

    void onComplete();
}
