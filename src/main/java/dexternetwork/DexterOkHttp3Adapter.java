/*
 * monitor adds a network interceptor to an OkHttp builder. The interceptor logs method, URL,
 * status code and elapsed time for each request at debug level, then returns the response
 * unchanged. It must be called before the builder builds its client.
 */
package dexternetwork;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network monitor for OkHttp: logs each request and its response.
 */
public class DexterOkHttp3Adapter {
    private static final String TAG = "DexterNetwork";

    public static void monitor(OkHttpClient.Builder builder) {
        builder.addNetworkInterceptor(chain -> {
            Request request = chain.request();
            long start = System.nanoTime();
            Response response = chain.proceed(request);
            // Dividing the nanoseconds by 1000000 gives whole milliseconds, so 2,500,000 ns is
            // logged as 2 ms. A request that throws in proceed is not logged.
            Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " (" + (System.nanoTime() - start) / 1000000 + " ms)");
            return response;
        });
    }
}
