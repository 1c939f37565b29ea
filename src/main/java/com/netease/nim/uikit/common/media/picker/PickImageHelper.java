package com.netease.nim.uikit.common.media.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the system image picker for a result. The chosen images come back to the activity's
 * onActivityResult under requestCode and are read with PickerContract.getPhotos.
 */
public class PickImageHelper {

    public static class PickImageOption {
        /** Whether several images may be chosen. */
        public boolean multiSelect = false;
        /** Most images returned when multiSelect is set. */
        public int multiSelectMaxCount = 9;
    }

    private static int requestedMaxCount = 1;

    /** The most images the last pick may return (1 for a single pick). */
    public static int getRequestedMaxCount() {
        return requestedMaxCount;
    }

    public static void pickImage(Context context, int requestCode, PickImageOption option) {
        if (!(context instanceof Activity) || option == null) {
            return;
        }
        requestedMaxCount = option.multiSelect ? Math.max(1, option.multiSelectMaxCount) : 1;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, option.multiSelect && requestedMaxCount > 1);
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }
}
