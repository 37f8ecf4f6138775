/* Stand-in for WorldWind's renderable layer: the renderables it holds. */
package p.a.a.u;

import java.util.ArrayList;
import java.util.List;

import p.a.a.w.l_2;

public class f {
    public final List<l_2> renderables = new ArrayList<>();

    public void r(l_2 renderable) {
        // A null renderable is added here, whereas WorldWind throws.
        renderables.add(renderable);
    }
}
