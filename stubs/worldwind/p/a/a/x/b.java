/* Stand-in for WorldWind's placemark: a labelled point at a position, which can be highlighted. */
package p.a.a.x;

import p.a.a.r.l_2;

public class b extends p.a.a.w.l_2 implements a {
    /** Chooses the placemark's look by distance; the stand-in draws nothing and asks it nothing. */
    public interface a {
    }

    public final l_2 position;
    public c attributes;
    public b.a o;
    /** Eye-distance scaling on, and the distance from which it applies. */
    public boolean j_2;
    public double k;
    public boolean highlighted;

    public b(l_2 position, c attributes, String displayName) {
        super(displayName);
        this.position = position;
        this.attributes = attributes;
    }

    @Override
    public void a(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
