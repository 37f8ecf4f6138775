/* Stand-in for WorldWind's 2D vector. */
package p.a.a.r;

public class q_2 {
    public double x;
    public double y;

    public q_2(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
