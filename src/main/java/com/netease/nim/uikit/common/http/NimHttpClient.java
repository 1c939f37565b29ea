package com.netease.nim.uikit.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalrino.talk.bean.MultipartFromRequestBody;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client. It sends each request to the URL the caller gives, asynchronously, and
 * answers through NimHttpCallback with the body text, the HTTP status (0 when no response came)
 * and the transport error, if any. Answers arrive on the main thread, except for
 * executeMetadataInBackground, which answers on the network thread.
 *
 * Forms: execute(url, cb) is a GET (the signed parameters are in the query); execute(url, body, cb)
 * and execute(url, headers, body, cb) POST the body; execute(url, headers, body, post, cb) chooses.
 * The body's Content-Type comes from headers, else it is sent as a URL-encoded form. Metadata
 * requests (tribe lists, official tribe batches, highlight details) run on their own dispatcher,
 * so background loads do not wait behind the user's requests.
 */
public class NimHttpClient {

    public interface NimHttpCallback {
        void onResponse(String response, int code, Throwable exception);
    }

    private static final NimHttpClient INSTANCE = new NimHttpClient();

    public static NimHttpClient getInstance() {
        return INSTANCE;
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private volatile OkHttpClient metadataClient;

    private NimHttpClient() {
    }

    /** Builds the shared OkHttp client at start-up; requests also work without this call. */
    public void init(Context context) {
        HttpClientWrapper.client();
    }

    public void execute(String url, NimHttpCallback callback) {
        execute(url, null, null, false, callback);
    }

    public void execute(String url, String body, NimHttpCallback callback) {
        execute(url, null, body, true, callback);
    }

    public void execute(String url, Map<String, String> headers, String body, NimHttpCallback callback) {
        execute(url, headers, body, true, callback);
    }

    public void execute(String url, Map<String, String> headers, String body, boolean post,
                        NimHttpCallback callback) {
        send(HttpClientWrapper.client(), url, headers, body, post, callback, true);
    }

    public void executeMetadata(String url, String body, NimHttpCallback callback) {
        send(metadataClient(), url, null, body, true, callback, true);
    }

    public void executeMetadataInBackground(String url, String body, NimHttpCallback callback) {
        send(metadataClient(), url, null, body, true, callback, false);
    }

    /**
     * Posts a multipart form: every entry of the body map as a text part, then every file path as
     * a file part under the files key name with the files' media type.
     */
    public void uploadFiles(String url, MultipartFromRequestBody body, NimHttpCallback callback) {
        Request request;
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            Map<String, String> params = body.getmBodyMaps();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            List<String> files = body.getmFileUrls();
            if (files != null) {
                MediaType fileType = MediaType.parse(TextUtils.isEmpty(body.getmFilesType())
                        ? "application/octet-stream" : body.getmFilesType());
                for (String path : files) {
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    File file = new File(path);
                    if (!file.isFile()) {
                        continue;
                    }
                    builder.addFormDataPart(body.getmFilesKeyName(), file.getName(),
                            RequestBody.create(fileType, file));
                }
            }
            request = new Request.Builder().url(url).post(builder.build()).build();
        } catch (Throwable t) {
            deliver(callback, null, 0, t, true);
            return;
        }
        enqueue(HttpClientWrapper.client(), request, callback, true);
    }

    private OkHttpClient metadataClient() {
        if (metadataClient == null) {
            synchronized (this) {
                if (metadataClient == null) {
                    metadataClient = HttpClientWrapper.client().newBuilder()
                            .dispatcher(new Dispatcher())
                            .build();
                }
            }
        }
        return metadataClient;
    }

    private void send(OkHttpClient http, String url, Map<String, String> headers, String body, boolean post,
                      NimHttpCallback callback, boolean onMainThread) {
        Request request;
        try {
            request = HttpClientWrapper.buildRequest(url, headers, body, post);
        } catch (Throwable t) {
            // e.g. an empty or malformed URL: reported like a transport error
            deliver(callback, null, 0, t, onMainThread);
            return;
        }
        enqueue(http, request, callback, onMainThread);
    }

    private void enqueue(OkHttpClient http, Request request, final NimHttpCallback callback,
                         final boolean onMainThread) {
        http.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, 0, e, onMainThread);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String text = null;
                Throwable error = null;
                try (ResponseBody responseBody = response.body()) {
                    text = responseBody == null ? null : responseBody.string();
                } catch (IOException e) {
                    error = e;
                }
                deliver(callback, text, code, error, onMainThread);
            }
        });
    }

    private void deliver(final NimHttpCallback callback, final String response, final int code,
                         final Throwable exception, boolean onMainThread) {
        if (callback == null) {
            return;
        }
        if (onMainThread) {
            uiHandler.post(() -> callback.onResponse(response, code, exception));
        } else {
            callback.onResponse(response, code, exception);
        }
    }
}
