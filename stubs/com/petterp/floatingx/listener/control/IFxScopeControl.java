// Stand-in for FloatingX's scope control com.petterp.floatingx.listener.control.IFxScopeControl:
// shows and hides one floating view.
package com.petterp.floatingx.listener.control;

public interface IFxScopeControl {

    void show();

    void hide();
}
