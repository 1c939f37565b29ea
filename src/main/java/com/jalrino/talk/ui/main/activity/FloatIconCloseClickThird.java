package com.jalrino.talk.ui.main.activity;

import android.view.View;

/**
 * Close button of a floating icon bound by FloatIconBinderThird: hides the icon's item view, which
 * keeps its place and can be shown again.
 */
class FloatIconCloseClickThird implements View.OnClickListener {

    final FloatIconBinderThird binder;
    final View itemView;

    FloatIconCloseClickThird(FloatIconBinderThird binder, View itemView) {
        this.binder = binder;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        itemView.setVisibility(View.GONE);
    }
}
