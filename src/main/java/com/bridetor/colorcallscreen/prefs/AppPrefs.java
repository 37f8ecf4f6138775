/*
 * Wraps the call_screen_settings preferences and reads the flash flag from them.
 */
package com.bridetor.colorcallscreen.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The call screen's settings: "FLASH", off until the menu turns it on. */
public class AppPrefs {
    public final SharedPreferences prefs;

    private AppPrefs(Context context) {
        // MODE_PRIVATE keeps the preferences file to this app.
        prefs = context.getSharedPreferences("call_screen_settings", Context.MODE_PRIVATE);
    }

    /** The platform caches the preferences, so a new wrapper each time reads the same store. */
    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    public boolean isFlashEnabled() {
        // With no stored value the key reads as false.
        return prefs.getBoolean("FLASH", false);
    }
}
