/*
 * Callbacks for the outcomes of a media action, each receiving the Uri involved.
 */
package com.jalrino.talk.ui.cxim.audio;

import android.net.Uri;

public interface MediaUriListener {
    void onPicked(Uri data);

    void onCropped(Uri data);

    void onCaptured(Uri data);

    void onDeleted(Uri data);

    void onCanceled(Uri data);
}
