/*
 * Rebuilds each outgoing request with its Accept header set to JSON, replacing any earlier value,
 * and passes it down the chain.
 */
package app.birds.wallpaper.data;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Asks the birds API for JSON. */
public class ApiInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build());
    }
}
