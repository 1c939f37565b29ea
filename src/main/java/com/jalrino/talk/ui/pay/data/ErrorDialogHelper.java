package com.jalrino.talk.ui.pay.data;

import android.content.Context;

import com.jalrino.talk.ui.wallet.api2.MessageDialog;

/**
 * Shows a pay error the user has to acknowledge (e.g. 4040, a pay limit reached).
 */
public final class ErrorDialogHelper {

    private ErrorDialogHelper() {
    }

    public static void show(Context context, String code, String message) {
        MessageDialog.showMessage(context, code, message);
    }
}
