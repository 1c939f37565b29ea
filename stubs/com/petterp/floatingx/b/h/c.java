// Stand-in for FloatingX's scope control (IFxScopeControl, shortened to com.petterp.floatingx.b.h.c
// in the app build): shows and hides one floating view.
package com.petterp.floatingx.b.h;

public interface c {

    void show();

    void hide();
}
