/*
 * Turns a share URL into a checked ShareLinkPayload and keeps at most one pending payload in a
 * ShareLinkStorage. parseLink checks the URI, takes the single p parameter, decodes it through the
 * caller's ShareLinkDecoder and passes the JSON to parsePayload. ShareLinkStore.save stores the
 * payload with a viewer and timestamp. load clears the stored value and runs parsePayload on it
 * again, so stored entries pass the same checks as a fresh link.
 */
package com.jalrino.talk.ui.sharing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.utils.QrPayload;

import java.net.URI;

public final class ShareLinkParser {

    public interface ShareLinkDecoder {
        String decode(String encoded) throws Exception;
    }

    public interface ShareLinkStorage {
        String read();
        boolean write(String value);
    }

    public static final class ShareLinkPayload {
        public final String id;
        public final boolean card;
        public final String qrToken;

        ShareLinkPayload(String id, boolean card, String token) {
            this.id = id;
            this.card = card;
            this.qrToken = token;
        }
    }

    public static final class ShareLinkStore {
        private final ShareLinkStorage storage;

        public ShareLinkStore(ShareLinkStorage storage) {
            this.storage = storage;
        }

        public boolean save(ShareLinkPayload payload, String viewer, long now) {
            if (payload == null) return false;
            JsonObject json = new JsonObject();
            json.addProperty("id", payload.id);
            // The boolean is stored as a tag string that parsePayload accepts: true becomes "3",
            // false becomes "0".
            json.addProperty("tag", payload.card ? "3" : "0");
            json.addProperty("qrToken", payload.qrToken);
            // An empty viewer marks a link saved while logged out, and load then accepts any
            // logged-in account.
            json.addProperty("viewer", viewer == null ? "" : viewer);
            json.addProperty("created", now);
            return storage.write(json.toString());
        }

        public ShareLinkPayload load(boolean loggedIn, String viewer, long now) {
            if (!loggedIn || viewer == null || viewer.isEmpty()) return null;
            String raw = storage.read();
            // 读取后立即清除，保证待处理链接只被处理一次
            if (raw == null || !storage.write(null)) return null;
            // The slot is already cleared here, so a parse failure, a missing created or viewer
            // field or a rejected payload returns null and is never retried.
            try {
                JsonObject json = new JsonParser().parse(raw).getAsJsonObject();
                long created = json.get("created").getAsLong();
                String savedViewer = json.get("viewer").getAsString();
                // Accepts only entries at most 600000 ms old and never one stamped after now. With
                // created 1000000, now 1500000 passes (500000), while now 1700000 (700000) and now
                // 900000 both fail.
                if (created <= now && now - created <= 600000L
                        && (savedViewer.isEmpty() || savedViewer.equals(viewer))) {
                    return parsePayload(json);
                }
            } catch (RuntimeException ignored) {
            }
            return null;
        }
    }

    private ShareLinkParser() {
    }

    public static ShareLinkPayload parseLink(String value, ShareLinkDecoder decoder) {
        if (value == null || value.length() > 8192) return null;
        try {
            // java.net.URI rejects literal spaces, so they are escaped first. The URI must then
            // have the exact scheme, host and path, no user info, port or fragment, and a query.
            URI uri = new URI(value.replace(" ", "%20"));
            if (!"lumoapp".equalsIgnoreCase(uri.getScheme())
                    || !"talk.lumo.example".equalsIgnoreCase(uri.getHost())
                    || !"/open".equals(uri.getRawPath())
                    || uri.getUserInfo() != null || uri.getPort() != -1
                    || uri.getRawFragment() != null || uri.getRawQuery() == null) return null;
            String encoded = null;
            // p must appear exactly once: "p=a&x=1" uses the extracted value of "p=a", while
            // "p=a&p=b" returns null at the second match.
            for (String param : uri.getRawQuery().split("&")) {
                if (param.startsWith("p=")) {
                    if (encoded != null) return null;
                    encoded = QrPayload.extract(param);
                }
            }
            if (encoded == null || encoded.length() > 4096
                    || !encoded.matches("[A-Za-z0-9+/=]+")) return null;
            String plain = decoder.decode(encoded);
            if (plain == null || plain.length() > 1024) return null;
            return parsePayload(new JsonParser().parse(plain).getAsJsonObject());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A missing id or tag makes json.get return null, and the callers catch the resulting
     * exception. Returns null unless id has 1 to 128 letters, digits, underscores or hyphens, tag
     * is "0" or "3", and qrToken has at most 2048 characters. An absent qrToken becomes "".
     */
    private static ShareLinkPayload parsePayload(JsonObject json) {
        String id = json.get("id").getAsString();
        String tag = json.get("tag").getAsString();
        if (!id.matches("[A-Za-z0-9_-]{1,128}")) return null;
        if (!"0".equals(tag) && !"3".equals(tag)) return null;
        String qrToken = json.has("qrToken") ? json.get("qrToken").getAsString() : "";
        if (qrToken.length() > 2048) return null;
        return new ShareLinkPayload(id, "3".equals(tag), qrToken);
    }

}
