/*
 * Connects an AppealActivity's views to its annotated fields and click handler, and clears them
 * again. The constructor looks up each required view under the given root, which is the activity's
 * decor view by default. It routes clicks on the add-photo frame and the commit button to
 * onViewClicked. It keeps those two views so unbind can detach their listeners; unbind may be
 * called only once.
 */
package com.jalrino.talk.ui.member.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.MyToolbar;

import im.mina.chat.R;

public class AppealActivity_ViewBinding implements Unbinder {
  private AppealActivity target;

  private View frlAppealAddPhotoView;

  private View btnAppealCommitView;

  @UiThread
  public AppealActivity_ViewBinding(AppealActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppealActivity_ViewBinding(final AppealActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the quoted field when the view is
    // missing or of the wrong type, so binding fails immediately instead of leaving a null field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
    target.imgAppealPhoto = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.img_appeal_photo, "field 'imgAppealPhoto'", ImageView.class);
    target.txtAppealAddPhoto = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.txt_appeal_add_photo, "field 'txtAppealAddPhoto'", TextView.class);
    view = Utils.findRequiredView(source, com.jalrino.talk.R.id.frl_appeal_add_photo, "field 'frlAppealAddPhoto' and method 'onViewClicked'");
    target.frlAppealAddPhoto = Utils.castView(view, com.jalrino.talk.R.id.frl_appeal_add_photo, "field 'frlAppealAddPhoto'", FrameLayout.class);
    frlAppealAddPhotoView = view;
    // DebouncingOnClickListener drops repeated clicks until its re-enable runs on the main thread,
    // so a double tap cannot start two captures or two submissions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.txtAppealAddPhotoHint = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.txt_appeal_add_photo_hint, "field 'txtAppealAddPhotoHint'", TextView.class);
    view = Utils.findRequiredView(source, com.jalrino.talk.R.id.btn_appeal_commit, "field 'btnAppealCommit' and method 'onViewClicked'");
    target.btnAppealCommit = Utils.castView(view, com.jalrino.talk.R.id.btn_appeal_commit, "field 'btnAppealCommit'", Button.class);
    btnAppealCommitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.txtAppealPhotoHint = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.txt_appeal_photo_hint, "field 'txtAppealPhotoHint'", TextView.class);
    target.txtAppealBankHint = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.txt_appeal_bank_hint, "field 'txtAppealBankHint'", TextView.class);
    target.ragFriendAmount = Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.rag_friend_amount, "field 'ragFriendAmount'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppealActivity target = this.target;
    // A second unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.imgAppealPhoto = null;
    target.txtAppealAddPhoto = null;
    target.frlAppealAddPhoto = null;
    target.txtAppealAddPhotoHint = null;
    target.btnAppealCommit = null;
    target.txtAppealPhotoHint = null;
    target.txtAppealBankHint = null;
    target.ragFriendAmount = null;

    // Listeners are removed so the retained views no longer call back into the released activity.
    frlAppealAddPhotoView.setOnClickListener(null);
    frlAppealAddPhotoView = null;
    btnAppealCommitView.setOnClickListener(null);
    btnAppealCommitView = null;
  }
}
