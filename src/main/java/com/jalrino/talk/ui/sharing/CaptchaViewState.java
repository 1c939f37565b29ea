/*
 * Applies one of four captcha states to a refresh image and an input field, clearing input and
 * setting or removing the field's error text.
 */
package com.jalrino.talk.ui.sharing;

import android.widget.EditText;
import android.widget.ImageView;

public final class CaptchaViewState {
    private CaptchaViewState() {}

    public enum State { LOADING, READY, ERROR, EXPIRED }

    /**
     * Touches views, so it must run on the UI thread.
     */
    public static void applyState(State state, ImageView refreshView, EditText inputField) {
        // Old input is dropped whenever a new image is loading or the current one has expired.
        if (state == State.LOADING || state == State.EXPIRED) {
            inputField.setText("");
        }
        // Only LOADING disables the refresh view and dims it to half opacity, so it can't be
        // retriggered mid-load.
        refreshView.setEnabled(state != State.LOADING);
        refreshView.setAlpha(state == State.LOADING ? 0.5f : 1f);
        refreshView.setContentDescription(state == State.LOADING ? "验证码加载中" : "刷新验证码");
        if (state == State.ERROR) {
            inputField.setError("验证码加载失败，请刷新重试");
        } else if (state == State.EXPIRED) {
            inputField.setError("验证码已过期，请刷新");
        } else {
            // READY and LOADING remove any earlier error.
            inputField.setError(null);
        }
    }
}
