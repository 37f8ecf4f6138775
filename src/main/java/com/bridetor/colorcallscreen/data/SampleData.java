/*
 * Turns a list position into an android.resource URI of a sample portrait; position 4 picks
 * PORTRAITS[1], since 4 % 3 is 1.
 */
package com.bridetor.colorcallscreen.data;

import android.content.Context;
import android.net.Uri;

import com.bridetor.colorcallscreen.Constants;

public class SampleData {
    /** The sample portrait for a position, taken modulo the number of portraits. */
    public static Uri getPortraitUri(Context context, int position) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/"
                + Constants.PORTRAITS[position % Constants.PORTRAITS.length]);
    }
}
