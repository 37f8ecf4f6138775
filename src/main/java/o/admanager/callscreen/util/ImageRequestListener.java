/*
 * Passes Glide's results for File downloads on to the simpler ImageTarget: the file on success,
 * the exception on failure.
 */
package o.admanager.callscreen.util;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/** Hands the outcome of a Glide download on to an ImageTarget. */
public class ImageRequestListener implements RequestListener<File> {
    public final ImageTarget target;

    public ImageRequestListener(ImageTarget target) {
        this.target = target;
    }

    @Override
    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        this.target.onResourceReady(resource);
        // Returning false lets Glide still deliver the result to its own target.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
        // The exception may be null when Glide reports no cause.
        this.target.onLoadFailed(e);
        return false;
    }
}
