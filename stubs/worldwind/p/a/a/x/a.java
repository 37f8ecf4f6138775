/* Stand-in for WorldWind's highlightable shape. */
package p.a.a.x;

public interface a {
    void a(boolean highlighted);
}
