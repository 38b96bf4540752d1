/*
 * Runs HTTP requests one at a time on a single background thread and hands the whole response
 * body, or an error, to a callback on that thread. get and request send no body, while post passes
 * one, and perform treats a non-null body as the signal to switch to a JSON POST. Any IOException
 * or RuntimeException, including a status outside 2xx, is logged and reported through onError, so
 * onResponse only ever receives bodies from 2xx answers.
 */
package com.lanreno.common.toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP requests; the callback runs on a worker thread. A null callback ignores the
 * answer.
 */
public class HttpClient {

    /**
     * Milliseconds, applied separately to connecting and to each read, so a slow request can take
     * longer than this in total.
     */
    private static final int TIMEOUT = 5000;
    /**
     * One thread means requests run in submission order; a stalled request delays every later one
     * until its timeout fires.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface ResponseCallback {
        void onResponse(byte[] response);

        void onError();
    }

    public static void get(String url, ResponseCallback callback) {
        // A null body is what makes perform send a GET.
        execute(url, null, callback);
    }

    public static void request(String url, ResponseCallback callback) {
        get(url, callback);
    }

    /** Posts body as JSON. */
    public static void post(String url, String body, ResponseCallback callback) {
        // A non-null body, even an empty string, turns the request into a POST.
        execute(url, body, callback);
    }

    private static void execute(final String url, final String body, final ResponseCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                byte[] response;
                try {
                    response = perform(url, body);
                } catch (IOException | RuntimeException e) {
                    // Only the exception's text is logged, not its stack trace.
                    LogUtils.warn(HttpClient.class, "%s failed: %s", url, e);
                    if (callback != null) {
                        callback.onError();
                    }
                    // Returning here keeps onResponse from also running after onError.
                    return;
                }
                if (callback != null) {
                    // Runs on the executor thread, so a slow callback also holds up the next
                    // queued request.
                    callback.onResponse(response);
                }
            }
        });
    }

    private static byte[] perform(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                // Closing the output stream finishes the body before getResponseCode waits for the
                // answer.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // A 204 passes and returns an empty array, while a 404 or 500 becomes an IOException
            // that ends in onError.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at end of stream; the 4096-byte buffer only limits the size of
                // each chunk.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs on success and on every exception path, so the connection is always released.
            conn.disconnect();
        }
    }
}
