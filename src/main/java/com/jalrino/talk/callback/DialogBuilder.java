package com.jalrino.talk.callback;

import android.app.Dialog;
import android.content.Context;

/**
 * Builds the pop-up dialogs of the H5 pages; the page asks the builder whether its dialog is still up.
 */
public class DialogBuilder {

    public static class Builder {
        private final Context mContext;
        private Dialog mDialog;

        public Builder(Context context) {
            mContext = context;
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }
    }
}
