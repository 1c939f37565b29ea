// Stand-in for Tencent SOTER's com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback
// (soter-wrapper).
package com.tencent.soter.wrapper.wrap_callback;

public interface SoterProcessCallback<T> {
    void onResult(T result);
}
