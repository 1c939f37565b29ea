/*
 * Binds the audio message item's container, duration label, unread indicator and playback
 * animation views to fields of an AudioMessageContentViewHolder, on top of the bindings its parent
 * class makes. The constructor fills the fields and unbind nulls them again, so unbind can run
 * once per binding.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class AudioMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private AudioMessageContentViewHolder target2;

    @UiThread
    public AudioMessageContentViewHolder_ViewBinding(AudioMessageContentViewHolder target2, View view) {
        // The parent constructor runs first and binds the fields shared by normal message holders
        // before the audio-specific ones below.
        super(target2, view);
        this.target2 = target2;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type; the quoted text names the field in that error.
        target2.containerView = Utils.findRequiredViewAsType(view, R.id.message_item_audio_container, "field 'containerView'", FrameLayout.class);
        target2.durationLabel = Utils.findRequiredViewAsType(view, R.id.message_item_audio_duration, "field 'durationLabel'", TextView.class);
        target2.unreadIndicator = Utils.findRequiredViewAsType(view, R.id.message_item_audio_unread_indicator, "field 'unreadIndicator'", ImageView.class);
        target2.animationView = Utils.findRequiredViewAsType(view, R.id.message_item_audio_playing_animation, "field 'animationView'", ImageView.class);
    }

    @Override
    public void unbind() {
        AudioMessageContentViewHolder target2 = this.target2;
        // A second unbind finds target2 already null and throws instead of silently doing nothing.
        if (target2 == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target2 = null;
        target2.containerView = null;
        target2.durationLabel = null;
        target2.unreadIndicator = null;
        target2.animationView = null;
        // The audio fields are cleared before the parent clears its own fields and reference.
        super.unbind();
    }
}
