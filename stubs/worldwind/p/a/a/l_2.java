/* Stand-in for WorldWind's stream helper. */
package p.a.a;

import java.io.Closeable;
import java.io.IOException;

public class l_2 {
    /** Closes quietly; null is allowed. */
    public static void o(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
