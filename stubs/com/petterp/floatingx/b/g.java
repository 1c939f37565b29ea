// Stand-in for FloatingX's view lifecycle callback (IFxViewLifecycle, shortened to
// com.petterp.floatingx.b.g in the app build).
package com.petterp.floatingx.b;

import android.view.View;

import com.petterp.floatingx.view.FxViewHolder;

public interface g {

    /** initView(view): the floating layout was inflated. */
    void a(View view);

    /** initView(holder): the same, as a holder. */
    void a(FxViewHolder holder);

    /** windowsVisibility(visibility): the floating view's visibility changed. */
    void a(int visibility);

    /** attach(): the floating view was added to its host. */
    void a();

    /** detached(): the floating view was removed from its host. */
    void b();
}
