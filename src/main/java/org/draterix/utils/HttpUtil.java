package org.draterix.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * Plain blocking HTTP calls, for callers already off the main thread.
 */
public class HttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * The body of a GET as text, or null when the request fails or the status is not a success,
     * so callers treat "no answer" the same way whatever the cause.
     */
    public static String get(String url) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Timber.w("GET %s failed with status %d", url, response.code());
                return null;
            }
            return body.string();
        } catch (IOException e) {
            Timber.w(e, "GET %s failed", url);
            return null;
        }
    }
}
