/* Stand-in for WorldWind's picked object: the object picked and whether it is on top. */
package p.a.a;

public class j {
    public final boolean a_4;
    public final Object c;

    public j(Object userObject, boolean onTop) {
        this.c = userObject;
        this.a_4 = onTop;
    }
}
