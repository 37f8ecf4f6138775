/* Stand-in for WorldWind's 3D vector. */
package p.a.a.r;

public class r_2 {
    public double x;
    public double y;
    public double z;

    /** this = this - other */
    public r_2 k(r_2 other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    /** Scales this vector to length 1; a zero vector stays zero. */
    public r_2 h() {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length != 0) {
            x /= length;
            y /= length;
            z /= length;
        }
        return this;
    }
}
