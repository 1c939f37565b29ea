/*
 * Binds the view fields of SafetyAndPrivacyActivity by id, matching each @BindView there, and
 * clears them again. The constructor looks up every view as required, so the layout must already
 * be set when binding runs. unbind nulls each field, so later callbacks find them null.
 */
package com.jalrino.talk.ui.personal.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.mina.chat.R;

public class SafetyAndPrivacyActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; it becomes null after unbind, which is how a second unbind is detected.
     */
    private SafetyAndPrivacyActivity activity;

    /**
     * Binds against the window's decor view, so every id is searched in the whole activity layout.
     */
    @UiThread
    public SafetyAndPrivacyActivity_ViewBinding(SafetyAndPrivacyActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup throws if the view is absent or has another type, and names the field in the
     * message. A layout change that drops or retypes one of these ids therefore fails here rather
     * than later.
     */
    @UiThread
    public SafetyAndPrivacyActivity_ViewBinding(SafetyAndPrivacyActivity target, View source) {
        this.activity = target;
        // This id comes from im.mina.chat.R and the others from com.jalrino.talk.R. It must match the
        // @BindView on mToolbar.
        target.mToolbar = (Toolbar) Utils.findRequiredViewAsType(source, R.id.mToolbar, "field 'mToolbar'", Toolbar.class);
        target.switchAddFriend = (SwitchCompat) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.switchAddFriend, "field 'switchAddFriend'", SwitchCompat.class);
        target.switchMobile = (SwitchCompat) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.switchMobile, "field 'switchMobile'", SwitchCompat.class);
        target.switchCxy = (SwitchCompat) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.switchCxy, "field 'switchCxy'", SwitchCompat.class);
        target.textMobile = (TextView) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.textMobile, "field 'textMobile'", TextView.class);
        target.textChageMobile = (TextView) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.textChageMobile, "field 'textChageMobile'", TextView.class);
        target.textNoCxy = (TextView) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.textNoCxy, "field 'textNoCxy'", TextView.class);
        target.imageChageMobile = (ImageView) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.imageChageMobile, "field 'imageChageMobile'", ImageView.class);
        target.relModifyPassword = (RelativeLayout) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.rel_modify_password, "field 'relModifyPassword'", RelativeLayout.class);
        target.relBlackList = (RelativeLayout) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.rel_black_list, "field 'relBlackList'", RelativeLayout.class);
        target.layoutModifyMobile = (RelativeLayout) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.layoutModifyMobile, "field 'layoutModifyMobile'", RelativeLayout.class);
        target.layoutCxy = (LinearLayout) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.layoutCxy, "field 'layoutCxy'", LinearLayout.class);
        target.relEquipmentManage = (RelativeLayout) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.rel_equipment_manage, "field 'relEquipmentManage'", RelativeLayout.class);
        target.rel_cancel_account = (RelativeLayout) Utils.findRequiredViewAsType(source, com.jalrino.talk.R.id.rel_cancel_account, "field 'rel_cancel_account'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SafetyAndPrivacyActivity target = this.activity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing the reference first marks the binding as spent. The fields nulled below are
            // exactly those assigned in the constructor.
            this.activity = null;
            target.mToolbar = null;
            target.switchAddFriend = null;
            target.switchMobile = null;
            target.switchCxy = null;
            target.textMobile = null;
            target.textChageMobile = null;
            target.textNoCxy = null;
            target.imageChageMobile = null;
            target.relModifyPassword = null;
            target.relBlackList = null;
            target.layoutModifyMobile = null;
            target.layoutCxy = null;
            target.relEquipmentManage = null;
            target.rel_cancel_account = null;
        }
    }
}
