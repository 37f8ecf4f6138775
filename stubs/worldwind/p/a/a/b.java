/* Stand-in for WorldWind's window controller: it gets every touch of the window it is set on. */
package p.a.a;

import android.view.MotionEvent;

public class b {
    /** The window this controller is set on. */
    public n_2 a;

    /** The stand-in has no navigation; it takes each touch so that the rest of the gesture follows. */
    public boolean a(MotionEvent event) {
        return true;
    }
}
