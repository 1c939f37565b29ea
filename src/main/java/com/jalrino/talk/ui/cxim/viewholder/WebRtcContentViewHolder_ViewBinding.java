/*
 * Binds the six bubble views of WebRtcContentViewHolder from an item view and clears them again.
 * The parent binding runs first in the constructor and last in unbind, so the parent's fields are
 * set before these fields and cleared after them.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrino.talk.R;

public class WebRtcContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
  private WebRtcContentViewHolder target;

  @UiThread
  public WebRtcContentViewHolder_ViewBinding(WebRtcContentViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has another type, so
    // a layout mismatch shows up when the holder is bound.
    target.rl_receive_msg = Utils.findRequiredViewAsType(source, R.id.rl_receive_msg, "field 'rl_receive_msg'", RelativeLayout.class);
    target.iv_receice_webrtc_mark = Utils.findRequiredViewAsType(source, R.id.iv_receice_webrtc_mark, "field 'iv_receice_webrtc_mark'", ImageView.class);
    target.tv_receive_content = Utils.findRequiredViewAsType(source, R.id.tv_receive_content, "field 'tv_receive_content'", TextView.class);
    target.rl_send_msg = Utils.findRequiredViewAsType(source, R.id.rl_send_msg, "field 'rl_send_msg'", RelativeLayout.class);
    target.tv_send_content = Utils.findRequiredViewAsType(source, R.id.tv_send_content, "field 'tv_send_content'", TextView.class);
    target.iv_send_webrtc_mark = Utils.findRequiredViewAsType(source, R.id.iv_send_webrtc_mark, "field 'iv_send_webrtc_mark'", ImageView.class);
  }

  @Override
  public void unbind() {
    WebRtcContentViewHolder target = this.target;
    // A second unbind throws, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_receive_msg = null;
    target.iv_receice_webrtc_mark = null;
    target.tv_receive_content = null;
    target.rl_send_msg = null;
    target.tv_send_content = null;
    target.iv_send_webrtc_mark = null;

    super.unbind();
  }
}
