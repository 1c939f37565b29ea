/*
 * Handles the OkHttp result for a PrivateImageFetcher and gives Glide either a failure or a stream
 * capped at 20 MiB. The response is stored on the fetcher so cleanup or cancel can close it.
 * Nothing is reported once the fetcher is cancelled.
 */
package com.jalrino.talk.ui.media;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataFetcher;

import java.io.FilterInputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class PrivateImageCallback implements Callback {
    final PrivateImageLoader.PrivateImageFetcher fetcher;
    final DataFetcher.DataCallback callback;

    PrivateImageCallback(PrivateImageLoader.PrivateImageFetcher fetcher, DataFetcher.DataCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // The OkHttp error is replaced by a generic message.
        if (!fetcher.cancelled) callback.onLoadFailed(new IOException("Private image download unavailable"));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // The response is stored before the cancel check, so fetcher.cleanup() can close it either
        // way.
        fetcher.response = response;
        if (fetcher.cancelled) { response.close(); return; }
        // Rejects non-2xx replies, missing bodies and a declared length over 20,971,520 bytes. An
        // unknown length (-1) passes and is capped while reading.
        if (!response.isSuccessful() || response.body() == null || response.body().contentLength() > 20L * 1024L * 1024L) {
            response.close();
            callback.onLoadFailed(new IOException("Private image response invalid"));
            return;
        }
        // Stops reading once the download is cancelled or exceeds the size limit
        callback.onDataReady(new FilterInputStream(response.body().byteStream()) {
            long bytesRead;
            private void countBytes(int count) throws IOException {
                if (count > 0) bytesRead += count;
                // Counts the bytes actually read, so a wrong or missing Content-Length cannot get
                // past the cap. A cancel in the middle of a read also aborts it.
                if (fetcher.cancelled || bytesRead > 20L * 1024L * 1024L) {
                    throw new IOException("Private image read limit");
                }
            }
            @Override
            public int read() throws IOException {
                int value = super.read();
                countBytes(value < 0 ? 0 : 1);
                return value;
            }
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Reads from the wrapped stream directly. An end-of-stream result of -1 adds
                // nothing to the count.
                int count = in.read(b, off, len);
                countBytes(count);
                return count;
            }
        });
    }
}
