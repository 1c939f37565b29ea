package com.netease.nim.uikit.common.http;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP calls over one shared OkHttp client. Call these off the main thread. The result
 * carries the HTTP status, the body text and any transport error.
 */
public class HttpClientWrapper {

    static final String CONTENT_TYPE = "Content-Type";
    static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    private static volatile OkHttpClient client;

    public static class HttpResult<T> {
        /** HTTP status, or 0 when no response arrived. */
        public int code;
        /** Transport or request error, null when a response arrived. */
        public Throwable e;
        /** Response body text. */
        public T obj;
    }

    static OkHttpClient client() {
        if (client == null) {
            synchronized (HttpClientWrapper.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    public static HttpResult<String> post(String url, Map<String, String> headers, String body) {
        return run(client(), url, headers, body, true);
    }

    static HttpResult<String> run(OkHttpClient http, String url, Map<String, String> headers, String body,
                                  boolean post) {
        HttpResult<String> result = new HttpResult<>();
        try {
            Request request = buildRequest(url, headers, body, post);
            try (Response response = http.newCall(request).execute()) {
                result.code = response.code();
                ResponseBody responseBody = response.body();
                result.obj = responseBody == null ? null : responseBody.string();
            }
        } catch (Throwable t) {
            result.e = t;
        }
        return result;
    }

    /**
     * A POST sends body (empty when null) with the Content-Type given in headers, or as a
     * URL-encoded form when none is given. A GET sends no body.
     */
    static Request buildRequest(String url, Map<String, String> headers, String body, boolean post) {
        Request.Builder builder = new Request.Builder().url(url);
        String contentType = null;
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (CONTENT_TYPE.equalsIgnoreCase(entry.getKey())) {
                    contentType = entry.getValue();
                } else {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        if (post) {
            MediaType mediaType = MediaType.parse(TextUtils.isEmpty(contentType) ? DEFAULT_CONTENT_TYPE : contentType);
            builder.post(RequestBody.create(mediaType, body == null ? "" : body));
        } else {
            if (contentType != null) {
                builder.header(CONTENT_TYPE, contentType);
            }
            builder.get();
        }
        return builder.build();
    }
}
