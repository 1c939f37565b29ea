// Stand-in for material-dialogs 0.9's com.afollestad.materialdialogs.DialogAction.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
