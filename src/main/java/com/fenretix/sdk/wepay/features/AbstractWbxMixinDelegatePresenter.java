/*
 * Bridges a presenter to three delegates that its view supplies: a bundle delegate for evoke data,
 * a controller delegate for the business stack, and a failure handler that also covers loading and
 * alert dialogs. onCreate reads the three from the view once and stores them. After that, the
 * public wbxBundle and wbxController wrappers and the HandlerLoading and FailureHandler methods
 * forward each call to the stored delegate through ObjectX.safeRun. onCallback differs: it asks
 * the view for its activity delegate on every call. Calls that arrive before onCreate hand safeRun
 * a null delegate.
 */
package com.fenretix.sdk.wepay.features;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.platform.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.platform.app.HandlerLoading;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.platform.exception.FailureHandler;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;

import java.util.Collection;

/**
 * The presenter is itself a HandlerLoading and a FailureHandler because it forwards those roles to
 * the view's delegates, so code holding the presenter can report loading and failures without
 * reaching the view.
 */
public abstract class AbstractWbxMixinDelegatePresenter<T extends AbstractWbxMixinDelegateViewApi>
        extends AbstractWbxPresenter<T>
        implements HandlerLoading, FailureHandler {
    /**
     * Set in onCreate from the view and shared by handleFailure, renderFailure, handlerLoading and
     * both postShowAlertDialog methods.
     */
    private WbxFailureHandlerActivityDelegate mFailureHandlerDelegate;
    private WbxBundleActivityDelegate mBizBundleDelegate;
    private WbxControllerActivityDelegate mWbxBizController;

    /**
     * Callers get this stable facade instead of the view's own bundle delegate. It is built at
     * construction, before mBizBundleDelegate is assigned, and reads the field on each call, so it
     * starts forwarding once onCreate has stored the delegate.
     */
    public final WbxBundleActivityDelegate wbxBundle =
            new WbxBundleActivityDelegate() {
                @Override
                public EvokeBO getEvoke() {
                    // Each getter reads mBizBundleDelegate at call time rather than keeping its
                    // own copy.
                    return ObjectX.safeRun(mBizBundleDelegate, WbxBundleActivityDelegate::getEvoke);
                }

                @Override
                public EvokeCode getEvokeCode() {
                    return ObjectX.safeRun(mBizBundleDelegate, WbxBundleActivityDelegate::getEvokeCode);
                }

                @Override
                public EvokeCode getOriginEvokeCode() {
                    return ObjectX.safeRun(mBizBundleDelegate, WbxBundleActivityDelegate::getOriginEvokeCode);
                }

                @Override
                public boolean isAuthItem() {
                    return ObjectX.safeRun(mBizBundleDelegate, WbxBundleActivityDelegate::isAuthItem);
                }

                @Override
                public void updateCheckoutCounterEvoke(EvokeBO evokeBO) {
                    ObjectX.safeRun(mBizBundleDelegate, it -> {
                        it.updateCheckoutCounterEvoke(evokeBO);
                    });
                }

                @Override
                public void updateRootEvoke(EvokeBO evokeBO) {
                    ObjectX.safeRun(mBizBundleDelegate, it -> {
                        it.updateRootEvoke(evokeBO);
                    });
                }

                @Override
                public void updateEvoke(EvokeBO evokeBO) {
                    ObjectX.safeRun(mBizBundleDelegate, it -> {
                        it.updateEvoke(evokeBO);
                    });
                }
            };

    /**
     * The same late-binding facade for the business controller stack. Every builder-style method
     * returns this wrapper rather than the underlying controller, so a chain such as
     * pushBusiness(...).removeBusiness(...) keeps going through the forwarding path.
     */
    public final WbxControllerActivityDelegate wbxController = new WbxControllerActivityDelegate() {
        @Override
        public void disposeBusinessController() {
            ObjectX.safeRun(mWbxBizController, WbxControllerActivityDelegate::disposeBusinessController);
        }

        @Override
        public boolean hasNextBusiness() {
            return ObjectX.safeRun(mWbxBizController, WbxControllerActivityDelegate::hasNextBusiness);
        }

        @Override
        public void nextBusiness() {
            ObjectX.safeRun(mWbxBizController, WbxControllerActivityDelegate::nextBusiness);
        }

        @Override
        public boolean hasPrevBusiness() {
            return ObjectX.safeRun(mWbxBizController, WbxControllerActivityDelegate::hasPrevBusiness);
        }

        @Override
        public void prevBusiness() {
            // prevBusiness is overloaded, so the bare method reference is inexact; the Consumer
            // cast pins it to the no-argument form.
            ObjectX.safeRun(mWbxBizController,
                    (Consumer<WbxControllerActivityDelegate>) WbxControllerActivityDelegate::prevBusiness);
        }

        @Override
        public void prevBusiness(boolean refresh) {
            ObjectX.safeRun(mWbxBizController, it -> {
                it.prevBusiness(refresh);
            });
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(EvokeCode evokeCode, EvokeBO evoke) {
            // The inner call's return value is discarded and the wrapper is returned instead, here
            // and in the push and remove variants below.
            ObjectX.safeRun(mWbxBizController, it -> {
                it.pushBusiness(evokeCode, evoke);
            });
            return this;
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(EvokeCode evokeCode, EvokeBO evoke, EvokeCode originEvokeCode) {
            ObjectX.safeRun(mWbxBizController, it -> {
                it.pushBusiness(evokeCode, evoke, originEvokeCode);
            });
            return this;
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> linkedEvokeCodes, EvokeBO evoke) {
            ObjectX.safeRun(mWbxBizController, it -> {
                it.pushBusiness(linkedEvokeCodes, evoke);
            });
            return this;
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> linkedEvokeCodes, EvokeBO evoke, EvokeCode evokeCode) {
            ObjectX.safeRun(mWbxBizController, it -> {
                it.pushBusiness(linkedEvokeCodes, evoke, evokeCode);
            });
            return this;
        }

        @Override
        public WbxControllerActivityDelegate removeBusiness(EvokeCode evokeCode) {
            ObjectX.safeRun(mWbxBizController, it -> {
                it.removeBusiness(evokeCode);
            });
            return this;
        }

        @Override
        public WbxControllerActivityDelegate removeLeftLinkedQueueWithBusiness(EvokeCode currentEvokeCode) {
            ObjectX.safeRun(mWbxBizController, it -> {
                it.removeLeftLinkedQueueWithBusiness(currentEvokeCode);
            });
            return this;
        }
    };

    /**
     * The failure rendering, loading and alert methods further down all use this same captured
     * delegate.
     */
    @Override
    public void handleFailure(Failure failure) {
        ObjectX.safeRun(mFailureHandlerDelegate, it -> {
            it.handleFailure(failure);
        });
    }

    @Override
    public void handlerLoading(boolean loading) {
        // Loading state goes through the failure delegate as well, not through a separate loading
        // component.
        ObjectX.safeRun(mFailureHandlerDelegate, (it) -> {
            it.handlerLoading(loading);
        });
    }

    /**
     * Unlike the other forwarders, this fetches the view's activity delegate on every call instead
     * of caching it in onCreate, so it uses whatever the view returns at callback time.
     */
    public void onCallback(Status status, String transId) {
        ObjectX.safeRun(((AbstractWbxMixinDelegateViewApi) mViewAPI).getWbxBizActivityDelegate(),
                it -> {
                    it.onCallback(status, transId);
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each delegate is read only once, here. If the view later returns different objects, the
        // wrappers do not see them and keep forwarding to these stored references.
        mBizBundleDelegate = ((AbstractWbxMixinDelegateViewApi) mViewAPI).getWbxBundle();
        mFailureHandlerDelegate = ((AbstractWbxMixinDelegateViewApi) mViewAPI).getWbxFailureHandler();
        mWbxBizController = ((AbstractWbxMixinDelegateViewApi) mViewAPI).getWbxController();
    }

    public void postShowAlertDialog(CharSequence message, String ok, String cancel) {
        ObjectX.safeRun(mFailureHandlerDelegate, it -> {
            it.postShowAlertDialog(message, ok, cancel);
        });
    }

    /**
     * This variant takes a callback that receives the Alert2ChooseDialog and passes it unchanged
     * to the failure delegate.
     */
    public void postShowAlertDialog(CharSequence message, String ok, String cancel, Consumer<Alert2ChooseDialog> dlg) {
        ObjectX.safeRun(mFailureHandlerDelegate, it -> {
            it.postShowAlertDialog(message, ok, cancel, dlg);
        });
    }

    @Override
    public void renderFailure(Failure failure) {
        ObjectX.safeRun(mFailureHandlerDelegate, it -> {
            it.renderFailure(failure);
        });
    }
}
