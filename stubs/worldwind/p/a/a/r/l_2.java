/* Stand-in for WorldWind's geographic position, in degrees and metres. */
package p.a.a.r;

public class l_2 {
    public double latitude;
    public double longitude;
    public double altitude;

    public static l_2 b(double latitude, double longitude, double altitude) {
        l_2 position = new l_2();
        position.latitude = latitude;
        position.longitude = longitude;
        position.altitude = altitude;
        return position;
    }
}
