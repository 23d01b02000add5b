package org.draterix.factories;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services that use Gson conversion, with each call creating its own OkHttp client
 * unless one is passed in.
 */
public class NetworkFactory {
    public static <T> T createService(Class<T> clazz, String baseUrl) {
        OkHttpClient okc = new OkHttpClient.Builder().build();

        // Retrofit requires the base URL to end with "/" for relative endpoint paths.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okc)
                // Callers touch views in their callbacks. Retrofit posts to the main thread by itself
                // only when it detects a Dalvik VM, so it is named here for every host.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(clazz);
    }

    /**
     * Uses the caller's client unchanged, so its timeouts and interceptors apply.
     */
    public static <T> T createService(Class<T> clazz, OkHttpClient okc, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okc)
                .build()
                .create(clazz);
    }

    /**
     * A custom Gson allows tailored date formats and field naming.
     */
    public static <T> T createService(Class<T> clazz, Gson gson, String baseUrl) {
        OkHttpClient okc = new OkHttpClient.Builder().build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okc)
                .build()
                .create(clazz);
    }

    public static <T> T createServiceWithTimeout(Class<T> clazz, String baseUrl, int timeoutSeconds) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies, including headers with their tokens,
        // so only where a developer has turned on debug logging for OkHttp's tag.
        logging.setLevel(Log.isLoggable("OkHttp", Log.DEBUG)
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // The same number of seconds is used for both connect and read timeouts.
        OkHttpClient okc = new OkHttpClient.Builder()
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okc)
                .build()
                .create(clazz);
    }
}
