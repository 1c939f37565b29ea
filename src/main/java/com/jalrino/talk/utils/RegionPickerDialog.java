package com.jalrino.talk.utils;

import android.app.Activity;

import java.util.List;

/** The searchable region picker ({@link PhoneRegionDialog}) as the phone field drives it. */
final class RegionPickerDialog {

    private final PhoneRegionDialog dialog;

    RegionPickerDialog(Activity activity, List<String> regions, String selected,
                       PhoneRegionDialog.RegionSelectListener listener, Runnable onDismiss) {
        dialog = new PhoneRegionDialog(activity, regions, selected, listener, onDismiss);
    }

    void show() {
        dialog.show();
    }

    boolean isShowing() {
        return dialog.isShowing();
    }

    void dismiss() {
        dialog.dismiss();
    }

    /** Shows a new region list with the given region selected. */
    void update(List<String> regions, String selected) {
        dialog.setRegions(regions, selected);
    }
}
