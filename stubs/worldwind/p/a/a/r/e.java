/* Stand-in for WorldWind's line: an origin and a direction. */
package p.a.a.r;

public class e {
    public final r_2 a_4 = new r_2();
    public final r_2 b = new r_2();
}
