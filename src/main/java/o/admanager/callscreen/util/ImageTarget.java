/*
 * Callback pair for an image download: the file on success, the exception on failure.
 */
package o.admanager.callscreen.util;

import java.io.File;

/** Receives a downloaded image file, or the reason it could not be had. */
public interface ImageTarget {
    void onResourceReady(File file);

    void onLoadFailed(Exception exception);
}
