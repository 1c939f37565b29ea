/*
 * Binds the views of FontSizeActivity's layout onto the activity's fields, and later clears them.
 * The one-argument constructor looks the views up under the window's decor view, and the
 * two-argument one looks them up under any root it is given. unbind must follow a binding and may
 * run only once, because a second call throws.
 */
package com.jalrino.talk.ui.personal.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.FontSliderBar;
import com.jalrino.talk.widget.MyToolbar;

import im.mina.chat.R;

public class FontSizeActivity_ViewBinding implements Unbinder {
  private FontSizeActivity target;

  @UiThread
  public FontSizeActivity_ViewBinding(FontSizeActivity target) {
    // The decor view is the lookup root, so the activity's content view must already be set, or
    // the first required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FontSizeActivity_ViewBinding(FontSizeActivity target, View source) {
    this.target = target;

    // mToolbar's id comes from im.mina.chat.R while the others use com.jalrino.talk.R. Each lookup
    // throws if the view is missing or has another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
    target.txtUserMsg = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.txt_user_msg, "field 'txtUserMsg'", TextView.class);
    target.imgUserAvatar = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.img_user_avatar, "field 'imgUserAvatar'", ImageView.class);
    target.imgFriendAvatarF = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.img_friend_avatar_f, "field 'imgFriendAvatarF'", ImageView.class);
    target.txtFriendMsgF = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.txt_friend_msg_f, "field 'txtFriendMsgF'", TextView.class);
    target.imgFriendAvatarS = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.img_friend_avatar_s, "field 'imgFriendAvatarS'", ImageView.class);
    target.txtFriendMsgS = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.txt_friend_msg_s, "field 'txtFriendMsgS'", TextView.class);
    target.mFontSliderBar = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.mFontSliderBar, "field 'mFontSliderBar'", FontSliderBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FontSizeActivity target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what lets the check above catch a repeated call.
    this.target = null;

    // Nulling every bound field means the activity stops holding these views after unbind, so any
    // later code that reads them gets null.
    target.mToolbar = null;
    target.txtUserMsg = null;
    target.imgUserAvatar = null;
    target.imgFriendAvatarF = null;
    target.txtFriendMsgF = null;
    target.imgFriendAvatarS = null;
    target.txtFriendMsgS = null;
    target.mFontSliderBar = null;
  }
}
