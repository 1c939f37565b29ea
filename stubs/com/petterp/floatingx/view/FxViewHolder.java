// Stand-in for FloatingX's com.petterp.floatingx.view.FxViewHolder: gives access to the floating
// view's children by id.
package com.petterp.floatingx.view;

import android.util.SparseArray;
import android.view.View;

public class FxViewHolder {

    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public FxViewHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
