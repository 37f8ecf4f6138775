/*
 * Holds one static Retrofit client of the birds API in the public field retrofit.
 */
package app.birds.wallpaper.data;

import retrofit2.Retrofit;

/** The shared client of the birds API, made on first use. */
public class ApiClient {
    public static Retrofit retrofit;
}
