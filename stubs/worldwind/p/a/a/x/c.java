/* Stand-in for WorldWind's placemark attributes; the stand-in draws nothing, so it holds none. */
package p.a.a.x;

public class c {
}
