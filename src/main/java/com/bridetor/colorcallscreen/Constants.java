/*
 * Fixed sample data: five caller names and three portrait drawable ids, which callers index modulo
 * each array's length.
 */
package com.bridetor.colorcallscreen;

import com.evvator.newlivewallpaperapp.R;

/** Sample callers for the previews: their names, and their portraits as drawable ids. */
public class Constants {
    public static final String[] CALLER_NAMES = {"Emma Johnson", "Liam Smith", "Olivia Brown", "Noah Davis", "Ava Wilson"};
    public static final int[] PORTRAITS = {R.drawable.sample_portrait_1, R.drawable.sample_portrait_2, R.drawable.sample_portrait_3};
}
