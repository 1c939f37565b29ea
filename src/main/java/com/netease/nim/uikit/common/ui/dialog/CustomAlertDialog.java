package com.netease.nim.uikit.common.ui.dialog;

/**
 * Item dialogs of the UI kit. Each item carries its own click listener; the dialogs themselves
 * are built by com.jalrino.talk.utils.DialogHelper.
 */
public class CustomAlertDialog {

    /** The action of one dialog item. */
    public interface onSeparateItemClickListener {
        void onClick();
    }
}
