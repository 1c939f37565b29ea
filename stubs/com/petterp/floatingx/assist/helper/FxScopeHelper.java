// Stand-in for FloatingX's com.petterp.floatingx.assist.helper.FxScopeHelper: the configuration of
// a floating view inside one Fragment or Activity. builder() returns the Builder; toControl(fragment)
// / toControl(activity) makes the control (IFxScopeControl) that shows the view over the fragment's
// or the activity's content.
package com.petterp.floatingx.assist.helper;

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
import com.petterp.floatingx.listener.IFxViewLifecycle;
import com.petterp.floatingx.listener.control.IFxScopeControl;
import com.petterp.floatingx.view.FxViewHolder;

import java.util.function.Supplier;

public class FxScopeHelper {

    final int layoutId;
    final FxGravity gravity;
    final float offsetX;
    final float offsetY;
    final float edgeOffset;
    final IFxViewLifecycle lifecycle;

    FxScopeHelper(Builder builder) {
        this.layoutId = builder.layoutId;
        this.gravity = builder.gravity;
        this.offsetX = builder.offsetX;
        this.offsetY = builder.offsetY;
        this.edgeOffset = builder.edgeOffset;
        this.lifecycle = builder.lifecycle;
    }

    public static Builder builder() {
        return new Builder();
    }

    public IFxScopeControl toControl(Fragment fragment) {
        return new FragmentControl(this, fragment::getView);
    }

    /** The view floats over the activity's content. */
    public IFxScopeControl toControl(Activity activity) {
        return new FragmentControl(this, () -> activity.findViewById(android.R.id.content));
    }

    public static class Builder {
        int layoutId;
        FxGravity gravity = FxGravity.DEFAULT;
        float offsetX;
        float offsetY;
        float edgeOffset;
        IFxViewLifecycle lifecycle;

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setGravity(FxGravity gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Start offset in px from the gravity's horizontal and vertical edges. */
        public Builder setOffsetXY(float x, float y) {
            this.offsetX = x;
            this.offsetY = y;
            return this;
        }

        /** Gap kept to the side edge when the view snaps back after a drag. */
        public Builder setEdgeOffset(float edgeOffset) {
            this.edgeOffset = edgeOffset;
            return this;
        }

        public Builder setViewLifecycle(IFxViewLifecycle lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        public FxScopeHelper build() {
            return new FxScopeHelper(this);
        }
    }

    private static final class FragmentControl implements IFxScopeControl {
        private final FxScopeHelper config;
        private final Supplier<View> scope;
        private FxFrame frame;

        FragmentControl(FxScopeHelper config, Supplier<View> scope) {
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
                    config.lifecycle.initView(item);
                    config.lifecycle.initView(new FxViewHolder(item));
                }
                host.addView(frame, frame.initialParams(host));
                if (config.lifecycle != null) {
                    config.lifecycle.attach();
                }
            }
            if (frame.getVisibility() != View.VISIBLE) {
                frame.setVisibility(View.VISIBLE);
                if (config.lifecycle != null) {
                    config.lifecycle.windowsVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void hide() {
            if (frame != null && frame.getVisibility() != View.GONE) {
                frame.setVisibility(View.GONE);
                if (config.lifecycle != null) {
                    config.lifecycle.windowsVisibility(View.GONE);
                }
            }
        }

    }

    /** The floating container: placed by gravity and offsets, draggable, snaps to the nearer side. */
    @SuppressLint("ViewConstructor")
    private static final class FxFrame extends FrameLayout {
        private final FxScopeHelper config;
        private final int touchSlop;
        private float downX;
        private float downY;
        private float startTx;
        private float startTy;
        private boolean dragging;

        FxFrame(Context context, FxScopeHelper config) {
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
