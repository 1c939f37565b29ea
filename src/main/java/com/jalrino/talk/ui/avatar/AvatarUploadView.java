/*
 * Toggles an avatar upload indicator by showing or hiding a progress view and swapping the label
 * text and the head view's content description. The public constructor looks up progress and label
 * under root, and the head view as head_layout within root. fromHeadImage uses rl_head_image as
 * both the lookup root and the head view.
 */
package com.jalrino.talk.ui.avatar;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalrino.talk.R;

/** Finds avatar upload progress views according to the current profile layout. */
public final class AvatarUploadView {
    private final View headView;
    private final View progressView;
    private final TextView labelView;

    public AvatarUploadView(View root) {
        this(root, root.findViewById(R.id.head_layout));
    }

    public static AvatarUploadView fromHeadImage(Activity activity) {
        View headHost = activity.findViewById(R.id.rl_head_image);
        return new AvatarUploadView(headHost, headHost);
    }

    public static AvatarUploadView fromHeadLayout(Activity activity) {
        return new AvatarUploadView(activity.findViewById(R.id.head_layout));
    }

    /**
     * Views are looked up once, and setUploading assumes all three were found.
     */
    private AvatarUploadView(View progressRoot, View headView) {
        this.headView = headView;
        progressView = progressRoot.findViewById(R.id.avatar_update_progress);
        labelView = progressRoot.findViewById(R.id.avatar_update_label);
    }

    /**
     * When idle, the label and the description share one string; while uploading, the description
     * uses its own accessibility string.
     */
    public void setUploading(boolean uploading) {
        int message = uploading ? R.string.profile_avatar_updating
                : R.string.profile_avatar_change;
        progressView.setVisibility(uploading ? View.VISIBLE : View.GONE);
        labelView.setText(message);
        headView.setContentDescription(headView.getResources().getString(uploading
                ? R.string.profile_avatar_updating_accessibility
                : R.string.profile_avatar_change));
    }
}
