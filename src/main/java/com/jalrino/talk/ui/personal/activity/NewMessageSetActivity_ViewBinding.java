/*
 * Connects each view field of NewMessageSetActivity to the view with the matching id, and later
 * releases those fields. The constructor resolves every field from the given source view, or from
 * the window's decor view when only the activity is passed. Utils.findRequiredViewAsType throws
 * when a view is missing or has another type, so the layout must contain all eleven ids.
 */
package com.jalrino.talk.ui.personal.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.mina.chat.R;

public class NewMessageSetActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind and so also marks the binding as already released.
   */
  private NewMessageSetActivity target;

  @UiThread
  public NewMessageSetActivity_ViewBinding(NewMessageSetActivity target) {
    // Uses the decor view, so ids anywhere in the activity's window are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewMessageSetActivity_ViewBinding(NewMessageSetActivity target, View source) {
    this.target = target;

    // The toolbar id comes from im.mina.chat.R and the rest from com.jalrino.talk.R, matching the
    // ids in the activity's @BindView annotations.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", Toolbar.class);
    target.SbtnMsgNotice = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.Sbtn_msg_notice, "field 'SbtnMsgNotice'", SwitchCompat.class);
    target.sbtnSound = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.sbtn_sound, "field 'sbtnSound'", SwitchCompat.class);
    target.sbtnShake = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.sbtn_shake, "field 'sbtnShake'", SwitchCompat.class);
    target.sbtn_msg_like = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.sbtn_msg_like, "field 'sbtn_msg_like'", SwitchCompat.class);
    target.sbtn_msg_comment = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.sbtn_msg_comment, "field 'sbtn_msg_comment'", SwitchCompat.class);
    target.sbtn_msg_push = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.sbtn_msg_push, "field 'sbtn_msg_push'", SwitchCompat.class);
    target.sbtn_msg_preview = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.sbtn_msg_preview, "field 'sbtn_msg_preview'", SwitchCompat.class);
    target.sbtn_msg_detail = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.sbtn_msg_detail, "field 'sbtn_msg_detail'", SwitchCompat.class);
    target.lin_sound_shake = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.lin_sound_shake, "field 'lin_sound_shake'", LinearLayout.class);
    target.rl_new_message_notification = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.rl_new_message_notification, "field 'rl_new_message_notification'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMessageSetActivity target = this.target;
    // A second unbind throws instead of passing silently. The target is cleared before the fields,
    // so the binding stops holding the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulled fields let the activity's null checks, such as the one in the detail-switch failure
    // callback, stop late work.
    target.mToolbar = null;
    target.SbtnMsgNotice = null;
    target.sbtnSound = null;
    target.sbtnShake = null;
    target.sbtn_msg_like = null;
    target.sbtn_msg_comment = null;
    target.sbtn_msg_push = null;
    target.sbtn_msg_preview = null;
    target.sbtn_msg_detail = null;
    target.lin_sound_shake = null;
    target.rl_new_message_notification = null;
  }
}
