/*
 * Answer of one media-service step: the result object, or an error code (never both). Pollers
 * report through onResult and bridge hops through onResponse; both are the same call.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonObject;

public interface ResponseCallback {
    void onResponse(JsonObject result, String errorCode);

    default void onResult(JsonObject result, String errorCode) {
        onResponse(result, errorCode);
    }
}
