/*
 * Reads the birds API base URL from a string resource of the given context.
 */
package app.common.util;

import android.content.Context;

import com.evvator.newlivewallpaperapp.R;

public class AppHelper {
    /** The birds API's base URL, from the birds_api_url setting. */
    public static String getBaseUrl(Context context) {
        return context.getString(R.string.birds_api_url);
    }
}
