package com.jalrino.talk.ui.main.activity;

import android.view.View;

/**
 * Close button of a floating icon bound by FloatIconBinder: hides the icon's item view, which
 * keeps its place and can be shown again.
 */
class FloatIconCloseClick implements View.OnClickListener {

    final FloatIconBinder binder;
    final View itemView;

    FloatIconCloseClick(FloatIconBinder binder, View itemView) {
        this.binder = binder;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        itemView.setVisibility(View.GONE);
    }
}
