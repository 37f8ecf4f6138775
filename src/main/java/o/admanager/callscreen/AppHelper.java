/*
 * Static helpers for the call-screen code: they check whether a context can still show UI, lazily
 * build one shared CallScreenApi with Gson and RxJava 2 adapters, and map a background to its file
 * under the app's files directory.
 */
package o.admanager.callscreen;

import android.app.Activity;
import android.content.Context;

import com.bridetor.colorcallscreen.api.CallScreenApi;
import com.evvator.newlivewallpaperapp.R;

import java.io.File;

import o.admanager.callscreen.model.BgItem;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Checks shared by the call-screen screens, the backgrounds API client and the local files of the
 * backgrounds.
 */
public class AppHelper {
    public static CallScreenApi api;

    /** A missing context, or an activity that is finishing or gone, cannot show anything. */
    public static boolean isContextUnavailable(Context context) {
        // Only activities are checked for finishing or destroyed; any other non-null context
        // counts as available.
        return context == null || (context instanceof Activity && isActivityFinished((Activity) context));
    }

    public static boolean isActivityFinished(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** The API client is built once, against the base URL of the call_screen_api_url setting. */
    public static synchronized CallScreenApi getApi(Context context) {
        // Being synchronized keeps two first callers from both building the client; later calls
        // ignore their context and return the stored one.
        if (api == null) {
            api = new Retrofit.Builder().baseUrl(context.getString(R.string.call_screen_api_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(CallScreenApi.class);
        }
        return api;
    }

    /** The local copy of a background: the file named by bg.path in the app's backgrounds folder. */
    public static File getBgFile(Context context, BgItem bg) {
        File folder = new File(context.getFilesDir(), "backgrounds");
        // mkdirs creates the folder on first use; when the folder already exists it returns false,
        // and that result is ignored.
        folder.mkdirs();
        // A path with a leading slash, such as "/moon.png", still resolves inside the folder.
        return new File(folder, bg.path);
    }
}
