/* Stand-in for WorldWind's logger. */
package p.a.a.y;

import android.util.Log;

public class e {
    public static String d(int level, String className, String methodName, String message) {
        return className + "." + methodName + ": " + message;
    }

    public static void b(int level, String message) {
        Log.println(level, "WorldWind", message);
    }
}
