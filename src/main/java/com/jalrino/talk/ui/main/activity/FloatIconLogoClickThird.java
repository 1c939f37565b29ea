package com.jalrino.talk.ui.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalrino.talk.ui.personal.model.CheckForUpdateResponse.ResultDataEntity.FloatingIconBean;
import com.jalrino.talk.ui.x5.X5WebViewActivity;

/**
 * Logo of a floating icon bound by FloatIconBinderThird. startType 0 opens linkUrl in
 * X5WebViewActivity ("url" extra, plus "full_screen" when displayType is not 0); any other
 * startType hands the link to the system through ACTION_VIEW.
 */
class FloatIconLogoClickThird implements View.OnClickListener {

    final FloatIconBinderThird binder;

    FloatIconLogoClickThird(FloatIconBinderThird binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        FloatingIconBean icon = binder.floatingIcons.get(binder.index);
        MainActivity activity = binder.mainActivity;
        if (icon.getStartType() == 0) {
            Intent intent = new Intent(activity, X5WebViewActivity.class);
            intent.putExtra("url", icon.getLinkUrl());
            if (icon.getDisplayType() != 0) {
                intent.putExtra("full_screen", true);
            }
            activity.startActivity(intent);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(icon.getLinkUrl())));
        }
    }
}
