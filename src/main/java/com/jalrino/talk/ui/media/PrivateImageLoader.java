/*
 * Glide ModelLoader for media-asset URLs whose bytes come from a short-lived, resolved address.
 * Each load first asks an ImageUrlFetcher to resolve access, and then downloads the resolved URL
 * only if it is https with a host and no user info. The download uses a shared OkHttp client that
 * does not follow redirects, and PrivateImageCallback turns the response into a size-capped
 * stream. The fetcher's volatile call, response and cancelled fields are shared between Glide's
 * threads and the async callbacks.
 */
package com.jalrino.talk.ui.media;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class PrivateImageLoader implements ModelLoader<String, InputStream> {

    /**
     * With redirects off, only the origin checked in loadData is contacted. Timeouts are 3s to
     * connect, 20s between reads and 30s for the whole call.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .followRedirects(false)
            .build();

    private final ImageUrlFetcher fetcher;
    public PrivateImageLoader(ImageUrlFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public boolean handles(@NonNull String url) {
        return MediaAssets.isMediaAssetUrl(url);
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String cacheKey, int width, int height, @NonNull Options options) {
        // The cache key is the model string itself, so the same asset URL hits Glide's cache no
        // matter which resolved URL served it.
        return new LoadData<>(new ObjectKey(cacheKey), new PrivateImageFetcher(cacheKey, fetcher));
    }

    static final class PrivateImageFetcher implements DataFetcher<InputStream> {

        final String url;
        final ImageUrlFetcher fetcher;
        volatile Call call;
        volatile Response response;
        volatile boolean cancelled;

        PrivateImageFetcher(String url, ImageUrlFetcher fetcher) {
            this.url = url;
            this.fetcher = fetcher;
        }

        @Override
        public void cleanup() {
            // The field is read once into a local, because a callback thread may replace it at the
            // same time.
            Response previous = response;
            if (previous != null) {
                previous.close();
            }
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public void cancel() {
            // The flag is set first, so callbacks that arrive later stop before reporting
            // anything.
            cancelled = true;
            Call active = call;
            if (active != null) active.cancel();
            cleanup();
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
            fetcher.fetch(url, (result, error) -> {
                // A cancel before access resolves gives no callback at all.
                if (cancelled) return;
                if (error != null || result == null) {
                    callback.onLoadFailed(new IOException("Private image unavailable"));
                    return;
                }
                try {
                    URI uri = URI.create(result.url);
                    if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null
                            || uri.getUserInfo() != null) throw new IOException("Invalid private image origin");
                    call = httpClient.newCall(new Request.Builder().url(result.url).build());
                    // Checked again after the call is assigned, because a cancel() that ran
                    // between the earlier check and the assignment saw no call to cancel.
                    if (cancelled) { call.cancel(); return; }
                    call.enqueue(new PrivateImageCallback(this, callback));
                } catch (Exception ex) {
                    callback.onLoadFailed(new IOException("Private image unavailable"));
                }
            });
        }
    }

    public interface ImageUrlFetcher {
        void fetch(String url, MediaCache.AccessCallback callback);
    }

    public static final class PrivateImageLoaderFactory implements ModelLoaderFactory<String, InputStream> {
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Resolves access through the MediaSessions singleton.
            return new PrivateImageLoader((url, callback) ->
                    MediaSessions.getInstance().resolveAccess(url, callback));
        }

        @Override
        public void teardown() {
            // no-op
        }
    }
}
