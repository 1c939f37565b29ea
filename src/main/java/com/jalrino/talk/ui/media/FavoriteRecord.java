/*
 * Upload lease returned by a media-service "create" step (favourites, profile and tribe images,
 * chat images): assetId, operationId, the https URL the bytes are PUT to with its extra headers,
 * and the lease expiry. fromResponse throws for any missing or malformed field, a non-https
 * target or a lease that has already expired.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FavoriteRecord extends UploadRequest {
    public final String uploadUrl;
    public final Map<String, String> uploadHeaders;
    public final long expiresAtMs;

    private FavoriteRecord(String assetId, String operationId, String uploadKey, String uploadUrl,
                           Map<String, String> uploadHeaders, long expiresAtMs) {
        super(assetId, operationId, uploadKey);
        this.uploadUrl = uploadUrl;
        this.uploadHeaders = Collections.unmodifiableMap(uploadHeaders);
        this.expiresAtMs = expiresAtMs;
    }

    public static FavoriteRecord fromResponse(JsonObject data, long nowMs) {
        if (data == null) throw new IllegalArgumentException("Upload lease missing");
        String assetId = data.get("assetId").getAsString();
        String operationId = data.get("operationId").getAsString();
        JsonObject upload = data.has("upload") && data.get("upload").isJsonObject()
                ? data.getAsJsonObject("upload") : data;
        String url = upload.get("uploadUrl").getAsString();
        URI uri = URI.create(url);
        if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getUserInfo() != null) {
            throw new IllegalArgumentException("Invalid upload target");
        }
        long expiresAtMs = upload.get("expiresAtMs").getAsLong();
        if (expiresAtMs <= nowMs) throw new IllegalArgumentException("Upload lease expired");
        String uploadKey = upload.has("uploadKey") && !upload.get("uploadKey").isJsonNull()
                ? upload.get("uploadKey").getAsString() : uri.getPath();
        Map<String, String> headers = new LinkedHashMap<>();
        if (upload.has("headers") && upload.get("headers").isJsonObject()) {
            for (Map.Entry<String, JsonElement> header : upload.getAsJsonObject("headers").entrySet()) {
                headers.put(header.getKey(), header.getValue().getAsString());
            }
        }
        return new FavoriteRecord(assetId, operationId, uploadKey, url, headers, expiresAtMs);
    }
}
