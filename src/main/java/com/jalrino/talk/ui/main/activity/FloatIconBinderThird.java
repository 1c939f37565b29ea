/*
 * Binds the floating-icon view for the FloatingIconBean at index and attaches
 * FloatIconCloseClickThird and FloatIconLogoClickThird. Both get this binder so they can read its
 * package-visible fields. Only initView(View) has a body; the remaining overrides are empty.
 */
package com.jalrino.talk.ui.main.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.personal.model.CheckForUpdateResponse.ResultDataEntity.FloatingIconBean;
import com.petterp.floatingx.listener.IFxViewLifecycle;
import com.petterp.floatingx.view.FxViewHolder;

import java.util.List;

class FloatIconBinderThird implements IFxViewLifecycle {

    final MainActivity mainActivity;
    final List<FloatingIconBean> floatingIcons;
    final int index;
    final float scale;

    FloatIconBinderThird(
        MainActivity mainActivity,
        List<FloatingIconBean> floatingIcons,
        int index,
        float scale
    ) {
        this.mainActivity = mainActivity;
        this.floatingIcons = floatingIcons;
        this.index = index;
        this.scale = scale;
    }

    @Override
    public void initView(@NonNull View view) {
        ImageView imgFloatClose = view.findViewById(R.id.img_float_close);
        // When getClosed() equals 0 the close button is INVISIBLE and keeps its layout space;
        // otherwise it shows.
        imgFloatClose.setVisibility(floatingIcons.get(index).getClosed() == 0 ? View.INVISIBLE : View.VISIBLE);
        imgFloatClose.setOnClickListener(new FloatIconCloseClickThird(this, view));
        ImageView imgLogo = view.findViewById(R.id.img_float_logo);
        String appSize = floatingIcons.get(index).getAppSize();
        String[] appSizes = appSize.split("\\*");
        // Adding 0.5 before the int cast rounds positive sizes: "75*50" at scale 1.5 gives 112.5
        // + 0.5 = 113, and height 75 + 0.5 = 75.5, cast to 75. A value without a star, or with
        // non-digits, throws during binding.
        imgLogo.getLayoutParams().width = (int) (Integer.parseInt(appSizes[0]) * scale + 0.5f);
        imgLogo.getLayoutParams().height = (int) (Integer.parseInt(appSizes[1]) * scale + 0.5f);
        imgLogo.requestLayout();
        Glide.with(mainActivity).load(floatingIcons.get(index).getImageUrl()).into(imgLogo);
        imgLogo.setOnClickListener(new FloatIconLogoClickThird(this));
    }

    @Override
    public void windowsVisibility(int visibility) {

    }

    @Override
    public void initView(@NonNull FxViewHolder holder) {

    }

    @Override
    public void attach() {

    }

    @Override
    public void detached() {

    }
}
