/* Stand-in for WorldWind's picked-object list, keyed by pick id. */
package p.a.a;

import android.util.SparseArray;

public class k {
    public final SparseArray<j> a = new SparseArray<>();
}
