/*
 * Serializable so a background can travel as an Intent extra; toString shows both fields.
 */
package o.admanager.callscreen.model;

import java.io.Serializable;

/** One background: the image at url, kept on the device in the file named by path. */
public class BgItem implements Serializable {
    public String url;
    public String path;

    @Override
    public String toString() {
        return "BgItem{url=" + url + ", path=" + path + "}";
    }
}
