/*
 * Collects popup settings through chained setters, each returning the same builder, and creates
 * nothing until showAsDropDown. That method calls build, which inflates the layout and wraps it in
 * a PopupWindow of the stored size and focus. build then runs the initializer over the listed ids,
 * wires the registered click handlers and installs one dismiss callback. setContext and
 * setContentView must be called before showing, because build inflates from them. Each
 * showAsDropDown call inflates a new window, so one builder can show several popups.
 */
package com.jalrino.talk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Builds a PopupWindow from a layout: size, background, focus, views to initialise, click
 * handlers by view id, and hide / dismiss callbacks; showAsDropDown shows it.
 */
public class PopupBuilder {

    /** Called for each listed view id before the popup shows. */
    public interface ViewInitializer<T extends View> {
        /**
         * The view is the one found by viewId in the inflated content; ids with no matching view
         * are skipped, so it is never null.
         */
        void initView(T view, int viewId);
    }

    /** A click on a view of the popup. */
    public interface OnViewClickListener {
        /**
         * The window and content view let the handler dismiss the popup or read sibling views;
         * viewId is the id the handler was registered under.
         */
        void onViewClick(PopupWindow window, View contentView, View view, int viewId);
    }

    /** The popup is going away. */
    public interface OnHideListener {
        void onHide();
    }

    private Context context;
    private int layoutId;
    private Drawable background;
    private boolean focusable;
    private boolean outsideTouchable;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private ViewInitializer<View> initializer;
    private int[] initViewIds = new int[0];
    /**
     * Keyed by view id, so registering the same id twice keeps only the later listener.
     */
    private final SparseArray<OnViewClickListener> clickListeners = new SparseArray<>();
    private OnHideListener hideListener;
    private PopupWindow.OnDismissListener dismissListener;

    public static PopupBuilder create() {
        return new PopupBuilder();
    }

    public PopupBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public PopupBuilder setContentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public PopupBuilder setBackgroundDrawable(Drawable background) {
        this.background = background;
        return this;
    }

    public PopupBuilder setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public PopupBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public PopupBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public PopupBuilder setViewInitializer(ViewInitializer<View> initializer, int... viewIds) {
        this.initializer = initializer;
        // An explicit null varargs array becomes an empty one, so the for-each loop in build
        // simply runs zero times instead of throwing.
        this.initViewIds = viewIds == null ? new int[0] : viewIds;
        return this;
    }

    public PopupBuilder setOnViewClickListener(int viewId, OnViewClickListener listener) {
        clickListeners.put(viewId, listener);
        return this;
    }

    public PopupBuilder setOnHideListener(OnHideListener listener) {
        this.hideListener = listener;
        return this;
    }

    public PopupBuilder setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    private PopupWindow build() {
        final View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        final PopupWindow window = new PopupWindow(contentView, width, height, focusable);
        window.setBackgroundDrawable(background);
        window.setOutsideTouchable(outsideTouchable);
        if (initializer != null) {
            for (int id : initViewIds) {
                View view = contentView.findViewById(id);
                if (view != null) initializer.initView(view, id);
            }
        }
        for (int i = 0; i < clickListeners.size(); i++) {
            final int id = clickListeners.keyAt(i);
            final OnViewClickListener listener = clickListeners.valueAt(i);
            View view = contentView.findViewById(id);
            // The id and listener are copied into finals on each pass, so every view's click
            // reports its own id and handler.
            if (view != null) view.setOnClickListener(v -> listener.onViewClick(window, contentView, v, id));
        }
        // A PopupWindow keeps a single dismiss listener, so this one runs both callbacks: hide
        // first, then dismiss. The fields are read when the popup closes, so setter calls made
        // after showing still take effect.
        window.setOnDismissListener(() -> {
            if (hideListener != null) hideListener.onHide();
            if (dismissListener != null) dismissListener.onDismiss();
        });
        return window;
    }

    /** Builds the popup and shows it below the anchor, shifted by the offsets. */
    public PopupWindow showAsDropDown(View anchor, int xOffset, int yOffset) {
        // Builds a fresh window on every call; earlier windows are not reused or dismissed.
        PopupWindow window = build();
        window.showAsDropDown(anchor, xOffset, yOffset);
        return window;
    }
}
