/*
 * Fills one floating-icon view from the FloatingIconBean at index: close button visibility, logo
 * size, image and the two click handlers. The other interface methods have empty bodies. The
 * fields are package-visible so FloatIconCloseClick and FloatIconLogoClick, which receive this
 * binder, can read them.
 */
package com.jalrino.talk.ui.main.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.personal.model.CheckForUpdateResponse.ResultDataEntity.FloatingIconBean;
import com.petterp.floatingx.listener.IFxViewLifecycle;
import com.petterp.floatingx.view.FxViewHolder;

import java.util.List;

class FloatIconBinder implements IFxViewLifecycle {

    final MainActivity mainActivity;
    final List<FloatingIconBean> floatingIcons;
    final int index;
    final float scale;

    FloatIconBinder(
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
        // A getClosed() of 0 makes the close button INVISIBLE, which still keeps its space in the
        // layout.
        imgFloatClose.setVisibility(floatingIcons.get(index).getClosed() == 0 ? View.INVISIBLE : View.VISIBLE);
        imgFloatClose.setOnClickListener(new FloatIconCloseClick(this, view));
        ImageView imgLogo = view.findViewById(R.id.img_float_logo);
        String appSize = floatingIcons.get(index).getAppSize();
        // split takes a regex, hence the escaped star. "120*80" with scale 1.5 gives width
        // (int)(180 + 0.5) = 180 and height (int)(120 + 0.5) = 120. A value with no star throws
        // ArrayIndexOutOfBoundsException; a non-number throws NumberFormatException.
        String[] appSizes = appSize.split("\\*");
        Log.e("appSizes: ", appSizes.length + appSizes[0]);
        imgLogo.getLayoutParams().width = (int) (Integer.parseInt(appSizes[0]) * scale + 0.5f);
        imgLogo.getLayoutParams().height = (int) (Integer.parseInt(appSizes[1]) * scale + 0.5f);
        imgLogo.requestLayout();
        Glide.with(mainActivity).load(floatingIcons.get(index).getImageUrl()).into(imgLogo);
        imgLogo.setOnClickListener(new FloatIconLogoClick(this));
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
