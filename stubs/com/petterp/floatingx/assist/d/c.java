// Stand-in for FloatingX's FxScopeHelper (shortened to com.petterp.floatingx.assist.d.c in the app
// build): the configuration of a floating view inside one Fragment or Activity. g() returns the
// builder c.a; a(fragment) / a(activity) makes the control (com.petterp.floatingx.b.h.c) that shows
// the view over the fragment's or the activity's content.
package com.petterp.floatingx.assist.d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.petterp.floatingx.assist.FxGravity;
import com.petterp.floatingx.b.g;
import com.petterp.floatingx.view.FxViewHolder;

import java.util.function.Supplier;

public class c {

    final int layoutId;
    final FxGravity gravity;
    final float offsetX;
    final float offsetY;
    final float edgeOffset;
    final g lifecycle;

    c(a builder) {
        this.layoutId = builder.layoutId;
        this.gravity = builder.gravity;
        this.offsetX = builder.offsetX;
        this.offsetY = builder.offsetY;
        this.edgeOffset = builder.edgeOffset;
        this.lifecycle = builder.lifecycle;
    }

    /** builder() */
    public static a g() {
        return new a();
    }

    /** toControl(fragment) */
    public com.petterp.floatingx.b.h.c a(Fragment fragment) {
        return new FragmentControl(this, fragment::getView);
    }

    /** toControl(activity): the view floats over the activity's content. */
    public com.petterp.floatingx.b.h.c a(Activity activity) {
        return new FragmentControl(this, () -> activity.findViewById(android.R.id.content));
    }

    public static class a {
        int layoutId;
        FxGravity gravity = FxGravity.DEFAULT;
        float offsetX;
        float offsetY;
        float edgeOffset;
        g lifecycle;

        /** setLayout */
        public a a(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /** setGravity */
        public a a(FxGravity gravity) {
            this.gravity = gravity;
            return this;
        }

        /** setOffsetXY: start offset in px from the gravity's horizontal and vertical edges. */
        public a a(float x, float y) {
            this.offsetX = x;
            this.offsetY = y;
            return this;
        }

        /** setEdgeOffset: gap kept to the side edge when the view snaps back after a drag. */
        public a b(float edgeOffset) {
            this.edgeOffset = edgeOffset;
            return this;
        }

        /** setIFxViewLifecycle */
        public a a(g lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        /** build() */
        public c a() {
            return new c(this);
        }
    }

    private static final class FragmentControl implements com.petterp.floatingx.b.h.c {
        private final c config;
        private final Supplier<View> scope;
        private FxFrame frame;

        FragmentControl(c config, Supplier<View> scope) {
            this.config = config;
            this.scope = scope;
        }

        private ViewGroup host() {
            View root = scope.get();
            if (root instanceof FrameLayout) {
                return (ViewGroup) root;
            }
            if (root != null && root.getParent() instanceof FrameLayout) {
                return (ViewGroup) root.getParent();
            }
            return root instanceof ViewGroup ? (ViewGroup) root : null;
        }

        @Override
        public void show() {
            if (frame == null) {
                ViewGroup host = host();
                if (host == null || config.layoutId == 0) {
                    return;
                }
                frame = new FxFrame(host.getContext(), config);
                View item = LayoutInflater.from(host.getContext()).inflate(config.layoutId, frame, false);
                frame.addView(item);
                if (config.lifecycle != null) {
                    config.lifecycle.a(item);
                    config.lifecycle.a(new FxViewHolder(item));
                }
                host.addView(frame, frame.initialParams(host));
                if (config.lifecycle != null) {
                    config.lifecycle.a();
                }
            }
            if (frame.getVisibility() != View.VISIBLE) {
                frame.setVisibility(View.VISIBLE);
                if (config.lifecycle != null) {
                    config.lifecycle.a(View.VISIBLE);
                }
            }
        }

        @Override
        public void hide() {
            if (frame != null && frame.getVisibility() != View.GONE) {
                frame.setVisibility(View.GONE);
                if (config.lifecycle != null) {
                    config.lifecycle.a(View.GONE);
                }
            }
        }

    }

    /** The floating container: placed by gravity and offsets, draggable, snaps to the nearer side. */
    @SuppressLint("ViewConstructor")
    private static final class FxFrame extends FrameLayout {
        private final c config;
        private final int touchSlop;
        private float downX;
        private float downY;
        private float startTx;
        private float startTy;
        private boolean dragging;

        FxFrame(Context context, c config) {
            super(context);
            this.config = config;
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        FrameLayout.LayoutParams initialParams(ViewGroup host) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.getAbsoluteGravity(config.gravity.getValue(), host.getLayoutDirection());
            int x = Math.round(config.offsetX);
            int y = Math.round(config.offsetY);
            if (config.gravity.isRight()) {
                lp.rightMargin = x;
            } else {
                lp.leftMargin = x;
            }
            if (config.gravity.isBottom()) {
                lp.bottomMargin = -y;
            } else {
                lp.topMargin = y;
            }
            return lp;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    startTx = getTranslationX();
                    startTy = getTranslationY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(ev.getRawX() - downX) > touchSlop || Math.abs(ev.getRawY() - downY) > touchSlop) {
                        dragging = true;
                    }
                    break;
                default:
                    break;
            }
            return dragging;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    startTx = getTranslationX();
                    startTy = getTranslationY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    dragging = true;
                    setTranslationX(startTx + ev.getRawX() - downX);
                    setTranslationY(startTy + ev.getRawY() - downY);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        snapToSide();
                    }
                    dragging = false;
                    return true;
                default:
                    return super.onTouchEvent(ev);
            }
        }

        private void snapToSide() {
            if (!(getParent() instanceof View)) {
                return;
            }
            View parent = (View) getParent();
            float left = getLeft() + getTranslationX();
            float center = left + getWidth() / 2f;
            float targetLeft = center < parent.getWidth() / 2f
                    ? config.edgeOffset
                    : parent.getWidth() - getWidth() - config.edgeOffset;
            float top = getTop() + getTranslationY();
            float clampedTop = Math.max(0, Math.min(top, parent.getHeight() - getHeight()));
            animate().translationX(getTranslationX() + targetLeft - left)
                    .translationY(getTranslationY() + clampedTop - top)
                    .setDuration(200).start();
        }
    }
}
