/* Stand-in for WorldWind's viewport: left, bottom, width and height in pixels. */
package p.a.a.r;

public class s_2 {
    public int a_4;
    public int b;
    public int c;
    public int d;

    public s_2(int x, int y, int width, int height) {
        this.a_4 = x;
        this.b = y;
        this.c = width;
        this.d = height;
    }
}
