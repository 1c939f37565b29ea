package com.jalrino.talk.widget;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press action menu beside an anchor view. Callers add rows (optional icon, title, click
 * listener) and show it; it is drawn by {@link ActionMenuPopup}, which closes the popup before
 * running the chosen row's listener. Rows added while the menu is open appear after
 * {@link #refreshItems()}.
 */
public class ActionPopupMenu {

    /** Runs when its row is chosen. */
    public interface ItemClickListener {
        void onClick();
    }

    private static final int DEFAULT_WIDTH_DP = 216;

    private final Context context;
    private final View anchor;
    /** Kept from the caller; every present caller passes false. */
    private final boolean dark;
    private final List<Pair<Integer, String>> items = new ArrayList<>();
    private final List<ItemClickListener> listeners = new ArrayList<>();
    private int widthDp = DEFAULT_WIDTH_DP;
    private PopupWindow popup;

    public ActionPopupMenu(Context context, View anchor, boolean dark) {
        this.context = context;
        this.anchor = anchor;
        this.dark = dark;
    }

    /** Starts a fresh menu: no rows and the default width. */
    public void prepare() {
        clearItems();
        widthDp = DEFAULT_WIDTH_DP;
    }

    public void clearItems() {
        items.clear();
        listeners.clear();
    }

    /** Minimum menu width in dp. */
    public void setWidth(int widthDp) {
        this.widthDp = widthDp;
    }

    public void setMenuWidth(int widthDp) {
        setWidth(widthDp);
    }

    public void addItem(String title, ItemClickListener listener) {
        addItem(0, title, listener);
    }

    public void addItem(int iconRes, String title, ItemClickListener listener) {
        items.add(new Pair<>(iconRes, title));
        listeners.add(listener);
    }

    public void show() {
        if (anchor == null || items.isEmpty()) return;
        final List<ItemClickListener> current = new ArrayList<>(listeners);
        popup = ActionMenuPopup.showActionMenu(context, anchor, new ArrayList<>(items), index -> {
            ItemClickListener listener = index >= 0 && index < current.size() ? current.get(index) : null;
            if (listener != null) listener.onClick();
        }, widthDp);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /** Redraws an open menu with the current rows; does nothing when the menu is closed. */
    public void refreshItems() {
        if (!isShowing()) return;
        popup.dismiss();
        show();
    }

    public void dismiss() {
        if (popup != null) popup.dismiss();
    }
}
