/*
 * Reads which backgrounds are chosen from the private call_screen_bg preferences. A BgItem matches
 * by the file name at the end of its url, not by the whole url.
 */
package o.admanager.callscreen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.Map;

import o.admanager.callscreen.model.BgItem;

/**
 * The chosen backgrounds. "SELECTED_BG" holds the file name of the background for all calls and
 * "SELECTED_BG_USER" a JSON map of contact id to file name; a file name is the last path segment
 * of the background's url.
 */
public class BgPrefs {
    public final SharedPreferences preferences;

    private BgPrefs(Context context) {
        preferences = context.getSharedPreferences("call_screen_bg", Context.MODE_PRIVATE);
    }

    /** The platform caches the preferences, so a new wrapper each time reads the same store. */
    public static BgPrefs getInstance(Context context) {
        return new BgPrefs(context);
    }

    private static String fileName(BgItem bg) {
        // A url ending in /other/folder/ocean.png gives ocean.png, so the same file from another
        // host still matches.
        return Uri.parse(bg.url).getLastPathSegment();
    }

    public boolean isSelected(BgItem bg) {
        // The comparison starts from the file name, so an unset key gives false.
        return fileName(bg).equals(preferences.getString("SELECTED_BG", null));
    }

    /** Whether the given contact, or with a null id any contact, has this background. */
    public boolean isUsedByContact(String contactId, BgItem bg) {
        String json = preferences.getString("SELECTED_BG_USER", null);
        if (json == null) {
            return false;
        }
        // Gson fills the raw Map from the stored JSON, whose keys and values are all strings.
        Map<String, String> map = new Gson().fromJson(json, Map.class);
        String file = fileName(bg);
        // With the map {"42":"ocean.png","7":"moon.png"}, ocean.png is found for id 42 or a null
        // id, but not for id 7.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if ((contactId == null || contactId.equals(entry.getKey())) && file.equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }
}
