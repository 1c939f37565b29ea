// Stand-in for Tencent COS's com.tencent.cos.xml.CosXmlSimpleService (COS Android SDK 5.9.x), a
// small working replacement: putObject sends the file by HTTP PUT to <base>/<bucket>/<key> on a
// stand-in file store, where <base> is the Java system property standin.cos.url (for example
// http://127.0.0.1:PORT/cos). The result's accessUrl is that same URL (the store serves it back
// on GET). Requests are not signed; the credential provider is kept but not asked.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class CosXmlSimpleService {

    /** System property naming the stand-in store's base URL. */
    public static final String STORE_URL_PROPERTY = "standin.cos.url";

    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config,
                               QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /** Uploads on the calling thread. */
    public PutObjectResult putObject(PutObjectRequest request)
            throws CosXmlClientException, CosXmlServiceException {
        String objectUrl = objectUrl(request);
        File file = new File(request.getSrcPath() == null ? "" : request.getSrcPath());
        if (!file.isFile()) {
            throw new CosXmlClientException("Source file not found: " + request.getSrcPath(), null);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(objectUrl).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(config.getConnectionTimeout());
            connection.setReadTimeout(config.getSocketTimeout());
            long total = file.length();
            connection.setFixedLengthStreamingMode(total);
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            connection.setRequestProperty("Content-Type",
                    contentType == null ? "application/octet-stream" : contentType);
            CosXmlProgressListener progress = request.getProgressListener();
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[16 * 1024];
                long sent = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    sent += read;
                    if (progress != null) {
                        progress.onProgress(sent, total);
                    }
                }
            }
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            if (code < 200 || code > 299) {
                // The error code is the HTTP status as text, and the response body is never read;
                // the SDK's exception takes its error code from the store's XML error body
                // instead.
                throw new CosXmlServiceException(String.valueOf(code), message,
                        connection.getHeaderField("x-cos-request-id"));
            }
            PutObjectResult result = new PutObjectResult();
            result.httpCode = code;
            result.httpMessage = message;
            result.accessUrl = objectUrl;
            result.eTag = connection.getHeaderField("ETag");
            return result;
        } catch (IOException e) {
            throw new CosXmlClientException("Upload to " + objectUrl + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Uploads on a new thread and reports to the listener on that thread. */
    public void putObjectAsync(PutObjectRequest request, CosXmlResultListener listener) {
        // Each call starts its own daemon thread, whereas the SDK runs uploads on its task
        // executor; a daemon thread does not keep the JVM from exiting.
        Thread worker = new Thread(() -> {
            try {
                PutObjectResult result = putObject(request);
                listener.onSuccess(request, result);
            } catch (CosXmlClientException e) {
                listener.onFail(request, e, null);
            } catch (CosXmlServiceException e) {
                listener.onFail(request, null, e);
            }
        }, "cos-put-object");
        worker.setDaemon(true);
        worker.start();
    }

    private static String objectUrl(PutObjectRequest request) throws CosXmlClientException {
        String base = System.getProperty(STORE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            throw new CosXmlClientException("System property " + STORE_URL_PROPERTY + " is not set", null);
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String key = request.getCosPath() == null ? "" : request.getCosPath();
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        return base + "/" + encodeSegment(request.getBucket()) + "/" + encodePath(key);
    }

    private static String encodePath(String path) throws CosXmlClientException {
        StringBuilder builder = new StringBuilder();
        String[] segments = path.split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                builder.append('/');
            }
            builder.append(encodeSegment(segments[i]));
        }
        return builder.toString();
    }

    private static String encodeSegment(String segment) throws CosXmlClientException {
        try {
            return URLEncoder.encode(segment == null ? "" : segment, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new CosXmlClientException("UTF-8 unavailable", e);
        }
    }
}
