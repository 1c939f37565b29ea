/*
 * Fills TeamInfoNewActivity's view fields from a view hierarchy and empties them again when
 * released. Each field is looked up by its id in the source view and cast to the declared widget
 * type. Utils.findRequiredViewAsType throws if a view is missing or has another type, so the
 * layout must contain every id listed here. The one-argument constructor uses the activity's
 * window decor view as the source, so it can only work after the content view is set. unbind works
 * once: it drops its own reference first and then sets every bound field to null.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;
import com.szysky.customize.siv.SImageView;

public class TeamInfoNewActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set by the constructor and cleared by unbind, which uses null here
   * to detect a second call.
   */
  private TeamInfoNewActivity target;

  @UiThread
  public TeamInfoNewActivity_ViewBinding(TeamInfoNewActivity target) {
    // The decor view is the root of the whole window, so ids are searched across the toolbar and
    // the content layout alike.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeamInfoNewActivity_ViewBinding(TeamInfoNewActivity target, View source) {
    this.target = target;

    // The quoted string only names the field in the exception message when the lookup fails; it
    // does not affect the binding itself.
    target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // listPerson and listFile are RecyclerViews bound here without a layout manager or adapter;
    // the activity has to attach those itself.
    target.listPerson = Utils.findRequiredViewAsType(source, R.id.listPerson, "field 'listPerson'", RecyclerView.class);
    target.btnShowMore = Utils.findRequiredViewAsType(source, R.id.btnShowMore, "field 'btnShowMore'", RelativeLayout.class);
    target.share_file = Utils.findRequiredViewAsType(source, R.id.share_file, "field 'share_file'", TextView.class);
    target.layoutName = Utils.findRequiredViewAsType(source, R.id.layoutName, "field 'layoutName'", RelativeLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.textName, "field 'textName'", TextView.class);
    target.layoutTeamID = Utils.findRequiredViewAsType(source, R.id.layoutTeamID, "field 'layoutTeamID'", RelativeLayout.class);
    target.teamIDText = Utils.findRequiredViewAsType(source, R.id.teamIDText, "field 'teamIDText'", TextView.class);
    target.txt_team_id = Utils.findRequiredViewAsType(source, R.id.txt_team_id, "field 'txt_team_id'", TextView.class);
    target.layoutNick = Utils.findRequiredViewAsType(source, R.id.layoutNick, "field 'layoutNick'", RelativeLayout.class);
    target.nickText = Utils.findRequiredViewAsType(source, R.id.nickText, "field 'nickText'", TextView.class);
    target.nickArrow = Utils.findRequiredViewAsType(source, R.id.nickArrow, "field 'nickArrow'", TextView.class);
    target.textNick = Utils.findRequiredViewAsType(source, R.id.textNick, "field 'textNick'", TextView.class);
    target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layoutCode, "field 'layoutCode'", RelativeLayout.class);
    target.tv_qrcode = Utils.findRequiredViewAsType(source, R.id.tv_qrcode, "field 'tv_qrcode'", TextView.class);
    target.layoutNotice = Utils.findRequiredViewAsType(source, R.id.layoutNotice, "field 'layoutNotice'", RelativeLayout.class);
    target.tv_notice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tv_notice'", TextView.class);
    target.textNotice = Utils.findRequiredViewAsType(source, R.id.textNotice, "field 'textNotice'", TextView.class);
    target.textNoticeInfo = Utils.findRequiredViewAsType(source, R.id.textNoticeInfo, "field 'textNoticeInfo'", TextView.class);
    target.layoutManage = Utils.findRequiredViewAsType(source, R.id.layoutManage, "field 'layoutManage'", RelativeLayout.class);
    target.tv_manger = Utils.findRequiredViewAsType(source, R.id.tv_manger, "field 'tv_manger'", TextView.class);
    target.layoutSearchChatHistory = Utils.findRequiredViewAsType(source, R.id.layoutSearchChatHistory, "field 'layoutSearchChatHistory'", RelativeLayout.class);
    // The four switches are bound as SwitchCompat, so the layout must use that widget or a
    // subclass for these ids, or the type check fails.
    target.switchTop = Utils.findRequiredViewAsType(source, R.id.switchTop, "field 'switchTop'", SwitchCompat.class);
    target.switchDisturb = Utils.findRequiredViewAsType(source, R.id.switchDisturb, "field 'switchDisturb'", SwitchCompat.class);
    target.switchBurn = Utils.findRequiredViewAsType(source, R.id.switchBurn, "field 'switchBurn'", SwitchCompat.class);
    target.switchSave = Utils.findRequiredViewAsType(source, R.id.switchSave, "field 'switchSave'", SwitchCompat.class);
    target.layoutComplaint = Utils.findRequiredViewAsType(source, R.id.layoutComplaint, "field 'layoutComplaint'", RelativeLayout.class);
    target.layout_chat_background = Utils.findRequiredViewAsType(source, R.id.layout_chat_background, "field 'layout_chat_background'", RelativeLayout.class);
    target.layoutClear = Utils.findRequiredViewAsType(source, R.id.layoutClear, "field 'layoutClear'", RelativeLayout.class);
    target.layoutExit = Utils.findRequiredViewAsType(source, R.id.layoutExit, "field 'layoutExit'", RelativeLayout.class);
    target.textExit = Utils.findRequiredViewAsType(source, R.id.textExit, "field 'textExit'", TextView.class);
    // SImageView comes from a third-party library; the same missing-or-wrong-type rule applies to
    // it.
    target.sImageView = Utils.findRequiredViewAsType(source, R.id.sImageView, "field 'sImageView'", SImageView.class);
    target.listFile = Utils.findRequiredViewAsType(source, R.id.listFile, "field 'listFile'", RecyclerView.class);
    target.ll_group_file = Utils.findRequiredViewAsType(source, R.id.ll_group_file, "field 'll_group_file'", LinearLayout.class);
    // ll_group_file and layoutTeamApp are LinearLayouts, unlike the RelativeLayout rows above, and
    // must match that type in the layout.
    target.layoutTeamApp = Utils.findRequiredViewAsType(source, R.id.layoutTeamApp, "field 'layoutTeamApp'", LinearLayout.class);
  }

  /**
   * Marked CallSuper, so any subclass that overrides unbind must still call this version to clear
   * the fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    TeamInfoNewActivity target = this.target;
    // A second unbind finds the reference already null and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so this object stops referring to the activity whatever
    // happens afterwards.
    this.target = null;

    // Nulling every field lets the views be released with the activity; any code that reads these
    // fields after unbind gets null.
    target.myToolbar = null;
    target.title = null;
    target.listPerson = null;
    target.btnShowMore = null;
    target.share_file = null;
    target.layoutName = null;
    target.nameText = null;
    target.textName = null;
    target.layoutTeamID = null;
    target.teamIDText = null;
    target.txt_team_id = null;
    target.layoutNick = null;
    target.nickText = null;
    target.nickArrow = null;
    target.textNick = null;
    target.layoutCode = null;
    target.tv_qrcode = null;
    target.layoutNotice = null;
    target.tv_notice = null;
    target.textNotice = null;
    target.textNoticeInfo = null;
    target.layoutManage = null;
    target.tv_manger = null;
    target.layoutSearchChatHistory = null;
    target.switchTop = null;
    target.switchDisturb = null;
    target.switchBurn = null;
    target.switchSave = null;
    target.layoutComplaint = null;
    target.layout_chat_background = null;
    target.layoutClear = null;
    target.layoutExit = null;
    target.textExit = null;
    target.sImageView = null;
    target.listFile = null;
    target.ll_group_file = null;
    target.layoutTeamApp = null;
  }
}
