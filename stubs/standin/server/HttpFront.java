// Stand-in for the chat backend's HTTP front door (all the app's "*.example" API hosts, the IM
// server and the COS object store are one server here): the JDK's com.sun.net.httpserver on
// 127.0.0.1, routing on the request path only -
//   /cos/<bucket>/<key>            PUT stores, GET/HEAD serves back (the COS stand-in's uploads)
//   /packs/...                     official sticker pack zips and covers (StickerPacks)
//   .../imsdk/<call>               IM REST of ImRequestManager
//   /service/bot-management/v1/... AI-agent service (BotService)
//   /api/<path>                    IM JSON endpoints (when no "/apis/" is in the path)
//   /sns/..., /appstore/..., /payment/llp/...  WeChat, bank-card lookup, LianLian pay: refused
//   anything else                  app API, by the tail after the last "/apis/" (or "/app/")
package standin.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

public class HttpFront {

    private final Store store;
    private AppApi appApi;
    private ImRest imRest;
    private final BotService bots;
    private HttpServer server;

    public HttpFront(Store store) {
        this.store = store;
        this.bots = new BotService(store, "https://api.messenger.example");
    }

    public void setHandlers(AppApi appApi, ImRest imRest) {
        this.appApi = appApi;
        this.imRest = imRest;
    }

    public int start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 64);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    /** Serves the same routes on another server (e.g. an HttpsServer). */
    public void attach(HttpServer other) {
        other.createContext("/", this::handle);
        other.setExecutor(Executors.newCachedThreadPool());
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static void json(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String decodedPath = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String bodyText = new String(body, StandardCharsets.UTF_8);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String formText = contentType != null && contentType.startsWith("multipart/")
                    ? new String(body, StandardCharsets.ISO_8859_1) : bodyText;
            Headers h = ex.getRequestHeaders();
            if (decodedPath.startsWith("/cos/")) {
                files(ex, decodedPath.substring("/cos/".length()), body);
                return;
            }
            byte[] sticker = decodedPath.startsWith("/packs/") ? store.officialStickers.file(decodedPath) : null;
            if (sticker != null) {
                send(ex, 200, decodedPath.endsWith(".zip") ? "application/zip" : "image/png", sticker);
                return;
            }
            int imsdk = path.indexOf("/imsdk/");
            if (imsdk >= 0) {
                json(ex, 200, imRest.imsdk(path.substring(imsdk + "/imsdk/".length()), h.getFirst("token"), bodyText));
                return;
            }
            int bot = decodedPath.indexOf("/service/bot-management/v1/");
            if (bot >= 0) {
                BotService.Reply r = bots.handle(ex.getRequestMethod(),
                        decodedPath.substring(bot + "/service/bot-management/v1/".length()),
                        ex.getRequestURI().getRawQuery(), h.getFirst("Authorization"),
                        h.getFirst("Idempotency-Key"), bodyText);
                json(ex, r.status, r.body);
                return;
            }
            if (path.startsWith("/sns/")) {
                json(ex, 200, "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
                return;
            }
            if (path.startsWith("/appstore/") || path.contains("/payment/llp/")) {
                json(ex, 200, "{\"code\":\"403\",\"msg\":\"not available on this server\",\"retCode\":\"403\"}");
                return;
            }
            int apis = path.lastIndexOf("/apis/");
            int api = path.indexOf("/api/");
            if (apis < 0 && api >= 0) {
                String token = h.getFirst("imtoken");
                String reply = imRest.imJson(path.substring(api + "/api/".length()), token, bodyText);
                if (reply == null) {
                    json(ex, 404, "{\"data\":{\"code\":404,\"message\":\"service not enabled\"}}");
                } else {
                    json(ex, 200, reply);
                }
                return;
            }
            String tail;
            if (apis >= 0) {
                tail = path.substring(apis + "/apis/".length());
            } else if (path.startsWith("/app/")) {
                tail = path.substring("/app/".length());
            } else {
                tail = path.startsWith("/") ? path.substring(1) : path;
            }
            json(ex, 200, appApi.handle(tail, params(ex, formText)));
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            json(ex, 500, "{\"code\":\"500\",\"msg\":\"stand-in error\"}");
        }
    }

    /** The request's parameters: query and (form or JSON) body merged, the signed envelope opened. */
    private static Map<String, String> params(HttpExchange ex, String body) {
        Map<String, String> outer = Crypto.parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            try {
                com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(trimmed).getAsJsonObject();
                for (Map.Entry<String, com.google.gson.JsonElement> e : o.entrySet()) {
                    com.google.gson.JsonElement v = e.getValue();
                    outer.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException ignored) {
                // not JSON after all
            }
        } else if (type == null || !type.startsWith("multipart/")) {
            outer.putAll(Crypto.parseForm(trimmed));
        } else {
            outer.putAll(multipart(type, body));
        }
        return Crypto.openParams(outer);
    }

    /**
     * The parts of a multipart/form-data body: each text field under its name, each file under its
     * field name as "file name:byte count".
     */
    private static Map<String, String> multipart(String type, String body) {
        Map<String, String> out = new java.util.LinkedHashMap<>();
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return out;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                out.put(name.group(1), file.group(1) + ":" + value.getBytes(StandardCharsets.ISO_8859_1).length);
            } else {
                out.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private void files(HttpExchange ex, String key, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        if ("PUT".equals(method) || "POST".equals(method)) {
            Store.StoredFile f = new Store.StoredFile();
            f.bytes = body;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            f.contentType = type == null ? URLConnection.guessContentTypeFromName(key) : type;
            synchronized (store) {
                store.files.put(key, f);
            }
            ex.getResponseHeaders().set("ETag", "\"" + Crypto.md5Hex(body) + "\"");
            System.out.println("standin file " + key + " " + body.length);
            send(ex, 200, null, new byte[0]);
            return;
        }
        Store.StoredFile f;
        synchronized (store) {
            f = store.files.get(key);
        }
        if (f == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, f.contentType == null ? "application/octet-stream" : f.contentType, f.bytes);
    }
}
