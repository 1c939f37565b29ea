/*
 * Abstract base for fragments: it inflates a layout chosen by the subclass, then creates an
 * RxManager, binds views with ButterKnife and obtains the presenter and model through
 * GenericTypes.getTypeInstance before calling the subclass hooks initPresenter and initView. The
 * inflated layout is kept in rootView and reused when the view is created again, wrapped each time
 * in a fresh FrameLayout. Teardown is split: onDestroyView releases the presenter and the Rx
 * subscriptions, while onDestroy releases the ButterKnife bindings. It also offers a two-button
 * dialog, a floating icon driven by an update-check response, and shortcuts for starting
 * activities by class.
 */
package com.jalrino.talk.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jalrino.common.baseapp.AppActivityStack;
import com.jalrino.common.utils.GenericTypes;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.common.base.BaseModel;
import com.jalrino.common.base.BasePresenter;
import com.jalrino.common.baserx.RxManager;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.performance.ChatTransitionTrace;
import com.jalrino.talk.ui.personal.model.CheckForUpdateResponse;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.jalrino.talk.utils.StringUtils;
import com.petterp.floatingx.assist.FxGravity;
import com.petterp.floatingx.assist.helper.FxScopeHelper;
import com.petterp.floatingx.listener.IFxViewLifecycle;
import com.petterp.floatingx.listener.control.IFxScopeControl;
import com.petterp.floatingx.view.FxViewHolder;

/**
 * T and E are the presenter and model types; onCreateView casts the objects built for indexes 0
 * and 1 to them, so a subclass must declare its type arguments in that order.
 */
public abstract class BaseFragment<T extends BasePresenter, E extends BaseModel> extends Fragment {
    /**
     * Replaced with a new instance on every onCreateView and cleared in onDestroyView, so
     * subscriptions never outlive the current view.
     */
    public RxManager mRxManager;
    /**
     * May stay null when no instance can be built, which is why every use below is guarded.
     */
    public T mPresenter;
    public E mModel;
    /**
     * Outlives a single view: it is kept across onDestroyView, so a fragment coming back from the
     * back stack reuses the same inflated hierarchy and its state.
     */
    protected View rootView;
    /**
     * Set in onCreateView and released only in onDestroy.
     */
    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate only the first time; later view creations reuse the existing hierarchy.
        if (rootView == null) {
            int layoutResource = getLayoutResource();
            // The trace phase is passed only for the conversation layout and null for every other
            // layout; try-with-resources closes the trace as soon as inflation ends, so only the
            // inflate call is inside it.
            try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(
                    layoutResource == R.layout.fragment_conversation ? ChatTransitionTrace.Phase.FRAGMENT_INFLATE : null)) {
                // attachToRoot is false because the view is added to the wrapper FrameLayout below
                // rather than to container.
                rootView = inflater.inflate(layoutResource, container, false);
            }
        }
        // A new wrapper per call is what gets returned to the fragment manager; the reused
        // rootView sits inside it.
        FrameLayout parent = new FrameLayout(getActivity());
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        try {
            // rootView was detached from its earlier wrapper above; Android would throw
            // IllegalStateException if it still had a parent.
            parent.addView(rootView);
        } catch (Exception e) {
            // rootView could not be added: inflate a fresh one
            int layoutResource = getLayoutResource();
            try (ChatTransitionTrace.PhaseTrace ignored = ChatTransitionTrace.startPhase(
                    layoutResource == R.layout.fragment_conversation ? ChatTransitionTrace.Phase.FRAGMENT_INFLATE : null)) {
                rootView = inflater.inflate(layoutResource, container, false);
            }
            parent.addView(rootView);
        }

        // Created after the view exists and before the hooks, so initPresenter and initView can
        // register subscriptions on it.
        mRxManager = new RxManager();
        // Binding must precede initView so the subclass sees its annotated views filled in; it
        // binds against rootView, not the wrapper.
        mUnbinder = ButterKnife.bind(BaseFragment.this, rootView);
        // Index 0 is the first type argument; the unchecked casts assume the helper returns
        // instances of T and E.
        mPresenter = (T) GenericTypes.getTypeInstance(this, 0);
        mModel = (E) GenericTypes.getTypeInstance(this, 1);
        // The presenter gets the hosting activity as its context before initPresenter runs, so the
        // hook can rely on it.
        if (mPresenter != null) {
            mPresenter.mContext = getActivity();
        }
        // Hook order is fixed: presenter setup first, then view setup, both after binding.
        initPresenter();
        initView();

        // Returns the wrapper, so getView() is the FrameLayout and rootView is its only child.
        return parent;

    }

    /**
     * Layout id inflated into rootView; also compared against the conversation layout to decide
     * whether to trace inflation.
     */
    protected abstract int getLayoutResource();

    /**
     * Called once per onCreateView, after mPresenter and mModel are assigned.
     */
    public abstract void initPresenter();

    /**
     * Called last in onCreateView, when bindings, presenter and RxManager are all ready.
     */
    protected abstract void initView();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The binder from the most recent onCreateView is the one released here.
        if (mUnbinder != null)
            mUnbinder.unbind();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, while the fragment instance and rootView may live on.
        if (mPresenter != null)
            this.mPresenter.onDestroy();/*释放资源*/
        // Relies on onCreateView having set mRxManager, which the lifecycle guarantees before
        // onDestroyView.
        this.mRxManager.clear();/*RxBus的取消订阅*/
    }

    /**
     * Empty or null button labels fall back to "确定" for the positive and "取消" for the negative
     * button; only the positive button gets the caller's listener.
     */
    public void ShowAleryDialog(String title, String content, String cancle, String sure, DialogInterface.OnClickListener onClickListener) {
        // The negative listener is empty, so that button just closes the dialog with its standard
        // click handling.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(content).setPositiveButton(StringUtils.isEmpty(sure) ? "确定" : sure, onClickListener).setNegativeButton(StringUtils.isEmpty(cancle) ? "取消" : cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        // getButton only returns the buttons once the dialog has been shown, so the colours are
        // applied after show().
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.defualt_color));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.im_text_secondary));
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatingWindow(CheckForUpdateResponse.ResultDataEntity.FloatingIconBean floatingIcon) {
        // Leaves the icon out when the fragment has no view yet or its view was already destroyed.
        if (getView() == null) {
            return;
        }
        // Screen density scale factor (for example 3.0 on a 3x screen), used to turn the
        // configured width into pixels.
        final float densityDpi = getContext().getResources().getDisplayMetrics().density;
        // Stays null for any position string other than the four handled, so nothing is shown in
        // that case.
        IFxScopeControl FxP1 = null;

        // The four branches differ only in the gravity constant and the float pair: 250f for the
        // top positions and -150f for the bottom ones.
        switch (floatingIcon.getPosition()) {
            case "lt":
                // Left-top placement; the builder chain ends with this fragment as its final
                // argument.
                FxP1 = FxScopeHelper.builder()
                        .setLayout(R.layout.item_floating_custom) // 设置ItemView的布局
                        .setGravity(FxGravity.LEFT_OR_TOP) // 初始图标位置
                        .setOffsetXY(-10f, 250f) // 初始图标位置
                        .setEdgeOffset(-20f)
                        .setViewLifecycle(new IFxViewLifecycle() { // 开启监听模块
                            @Override
                            public void initView(@NonNull View view) {
                                // This override sets up the item layout: the close button, the
                                // logo image and the logo click target.
                                ImageView imgfloatClose = view.findViewById(R.id.img_float_close);
                                // A closed value of 0 hides the close button, so the user cannot
                                // dismiss the icon; any other value shows it.
                                imgfloatClose.setVisibility(floatingIcon.getClosed() == 0 ? View.GONE : View.VISIBLE);
                                imgfloatClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Hides the whole item view; it stays in place and can be
                                        // made visible again.
                                        view.setVisibility(View.GONE);
                                    }
                                });
                                ImageView imageView = view.findViewById(R.id.img_float_logo);
                                // appSize must be two integers joined by '*', for example "60*40";
                                // anything else fails in parseInt or the split[1] access below.
                                String[] split = floatingIcon.getAppSize().split("\\*");
                                // Logs the piece count followed by the width text, for example
                                // "260" for "60*40"; only this branch logs.
                                Log.e("appSizes: ", split.length + split[0]);
                                // Both numbers are scaled by density and rounded: "60*40" at
                                // density 3.0 gives (int)(180 + 0.5) = 180 px by 120 px.
                                RequestBuilder<?> requestBuilder = (RequestBuilder<?>) Glide.with(getActivity()).load(floatingIcon.getImageUrl()).override((int) (Integer.parseInt(split[0]) * densityDpi + 0.5f), (int) (Integer.parseInt(split[1]) * densityDpi + 0.5f));
                                requestBuilder.into(imageView);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // startType 0 opens the link in X5WebViewActivity under
                                        // the "url" extra; any other value hands the link to the
                                        // system through ACTION_VIEW.
                                        if (floatingIcon.getStartType() == 0) {
                                            // displayType 0 opens the page normally; any other
                                            // value also sets the "full_screen" extra to true.
                                            if (floatingIcon.getDisplayType() == 0) {
                                                Intent intent = new Intent(getContext(), X5WebViewActivity.class);
                                                intent.putExtra("url", floatingIcon.getLinkUrl());
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(getContext(), X5WebViewActivity.class);
                                                intent.putExtra("url", floatingIcon.getLinkUrl());
                                                intent.putExtra("full_screen", true);
                                                startActivity(intent);
                                            }
                                        } else {
                                            // Uri.parse accepts any string, so whether an app can
                                            // handle the link is decided only when the intent is
                                            // started.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(floatingIcon.getLinkUrl()));
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }

                            // The remaining overrides have empty bodies; only the View overload
                            // above does any work.
                            @Override
                            public void detached() {
                            }

                            @Override
                            public void attach() {

                            }

                            @Override
                            public void initView(@NonNull FxViewHolder fxViewHolder) {

                            }

                            @Override
                            public void windowsVisibility(int i) {
                            }
                        }).build().toControl(this);
                break;
            case "rt":
                // Right-top placement, same offsets and callbacks as the left-top case.
                FxP1 = FxScopeHelper.builder()
                        .setLayout(R.layout.item_floating_custom) // 设置ItemView的布局
                        .setGravity(FxGravity.RIGHT_OR_TOP) // 初始图标位置
                        .setOffsetXY(-10f, 250f) // 初始图标位置
                        .setEdgeOffset(-20f)
                        .setViewLifecycle(new IFxViewLifecycle() { // 开启监听模块
                            @Override
                            public void initView(@NonNull View view) {
                                ImageView imgfloatClose = view.findViewById(R.id.img_float_close);
                                imgfloatClose.setVisibility(floatingIcon.getClosed() == 0 ? View.GONE : View.VISIBLE);
                                imgfloatClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        view.setVisibility(View.GONE);
                                    }
                                });
                                ImageView imageView = view.findViewById(R.id.img_float_logo);
                                String[] split = floatingIcon.getAppSize().split("\\*");
                                RequestBuilder<?> requestBuilder = (RequestBuilder<?>) Glide.with(getActivity()).load(floatingIcon.getImageUrl()).override((int) (Integer.parseInt(split[0]) * densityDpi + 0.5f), (int) (Integer.parseInt(split[1]) * densityDpi + 0.5f));
                                requestBuilder.into(imageView);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (floatingIcon.getStartType() == 0) {
                                            if (floatingIcon.getDisplayType() == 0) {
                                                Intent intent = new Intent(getContext(), X5WebViewActivity.class);
                                                intent.putExtra("url", floatingIcon.getLinkUrl());
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(getContext(), X5WebViewActivity.class);
                                                intent.putExtra("url", floatingIcon.getLinkUrl());
                                                intent.putExtra("full_screen", true);
                                                startActivity(intent);
                                            }
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(floatingIcon.getLinkUrl()));
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void detached() {
                            }

                            @Override
                            public void attach() {

                            }

                            @Override
                            public void initView(@NonNull FxViewHolder fxViewHolder) {

                            }

                            @Override
                            public void windowsVisibility(int i) {
                            }
                        }).build().toControl(this);
                break;
            case "lb":
                // Left-bottom placement, with -150f in place of 250f.
                FxP1 = FxScopeHelper.builder()
                        .setLayout(R.layout.item_floating_custom) // 设置ItemView的布局
                        .setGravity(FxGravity.LEFT_OR_BOTTOM) // 初始图标位置
                        .setOffsetXY(-10f, -150f) // 初始图标位置
                        .setEdgeOffset(-20f)
                        .setViewLifecycle(new IFxViewLifecycle() { // 开启监听模块
                            @Override
                            public void initView(@NonNull View view) {
                                ImageView imgfloatClose = view.findViewById(R.id.img_float_close);
                                imgfloatClose.setVisibility(floatingIcon.getClosed() == 0 ? View.GONE : View.VISIBLE);
                                imgfloatClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        view.setVisibility(View.GONE);
                                    }
                                });
                                ImageView imageView = view.findViewById(R.id.img_float_logo);
                                String[] split = floatingIcon.getAppSize().split("\\*");
                                RequestBuilder<?> requestBuilder = (RequestBuilder<?>) Glide.with(getActivity()).load(floatingIcon.getImageUrl()).override((int) (Integer.parseInt(split[0]) * densityDpi + 0.5f), (int) (Integer.parseInt(split[1]) * densityDpi + 0.5f));
                                requestBuilder.into(imageView);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (floatingIcon.getStartType() == 0) {
                                            if (floatingIcon.getDisplayType() == 0) {
                                                Intent intent = new Intent(getContext(), X5WebViewActivity.class);
                                                intent.putExtra("url", floatingIcon.getLinkUrl());
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(getContext(), X5WebViewActivity.class);
                                                intent.putExtra("url", floatingIcon.getLinkUrl());
                                                intent.putExtra("full_screen", true);
                                                startActivity(intent);
                                            }
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(floatingIcon.getLinkUrl()));
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void detached() {
                            }

                            @Override
                            public void attach() {

                            }

                            @Override
                            public void initView(@NonNull FxViewHolder fxViewHolder) {

                            }

                            @Override
                            public void windowsVisibility(int i) {
                            }
                        }).build().toControl(this);
                break;
            case "rb":
                // Right-bottom placement, with the same offsets as left-bottom.
                FxP1 = FxScopeHelper.builder()
                        .setLayout(R.layout.item_floating_custom) // 设置ItemView的布局
                        .setGravity(FxGravity.RIGHT_OR_BOTTOM) // 初始图标位置
                        .setOffsetXY(-10f, -150f) // 初始图标位置
                        .setEdgeOffset(-20f)
                        .setViewLifecycle(new IFxViewLifecycle() { // 开启监听模块
                            @Override
                            public void initView(@NonNull View view) {
                                ImageView imgfloatClose = view.findViewById(R.id.img_float_close);
                                imgfloatClose.setVisibility(floatingIcon.getClosed() == 0 ? View.GONE : View.VISIBLE);
                                imgfloatClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        view.setVisibility(View.GONE);
                                    }
                                });
                                ImageView imageView = view.findViewById(R.id.img_float_logo);
                                String[] split = floatingIcon.getAppSize().split("\\*");
                                RequestBuilder<?> requestBuilder = (RequestBuilder<?>) Glide.with(getActivity()).load(floatingIcon.getImageUrl()).override((int) (Integer.parseInt(split[0]) * densityDpi + 0.5f), (int) (Integer.parseInt(split[1]) * densityDpi + 0.5f));
                                requestBuilder.into(imageView);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (floatingIcon.getStartType() == 0) {
                                            if (floatingIcon.getDisplayType() == 0) {
                                                Intent intent = new Intent(getContext(), X5WebViewActivity.class);
                                                intent.putExtra("url", floatingIcon.getLinkUrl());
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(getContext(), X5WebViewActivity.class);
                                                intent.putExtra("url", floatingIcon.getLinkUrl());
                                                intent.putExtra("full_screen", true);
                                                startActivity(intent);
                                            }
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(floatingIcon.getLinkUrl()));
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void detached() {
                            }

                            @Override
                            public void attach() {

                            }

                            @Override
                            public void initView(@NonNull FxViewHolder fxViewHolder) {

                            }

                            @Override
                            public void windowsVisibility(int i) {
                            }
                        }).build().toControl(this);
                break;
            // Unknown positions fall through with FxP1 still null.
            default:
                break;

        }
        // show() is called only when one of the four positions matched.
        if (FxP1 != null) {
            FxP1.show();
        }

    }

    /**
     * @Describe 显示短Toast
     */
    public void showShortToast(String message) {
        ToastUtils.showShort(message);
    }

    /**
     * startActivity
     */
    public void startActivity(Class<?> cls) {
        // Passing a null bundle means the intent carries no extras.
        this.startActivity(cls, null);
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        this.startActivityForResult(cls, null, requestCode);
    }


    /**
     * When an instance of distName is already in AppActivityStack, control goes to
     * returnToActivity and no new activity is started; otherwise a plain intent is launched.
     */
    public void startActivitySingle(Class<?> distName) {
        if (AppActivityStack.getInstance().containsActivity(distName)) {

            AppActivityStack.getInstance().returnToActivity(distName);
        } else {
            startActivity(new Intent(getActivity(), distName));
        }
    }

    /**
     * @param bundle 启动一个新的Activity，传入Bundle
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        // A null bundle is skipped, so callers may omit extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Same intent building as startActivity(Class, Bundle), with the result delivered to this
     * fragment's onActivityResult under requestCode.
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }
}
