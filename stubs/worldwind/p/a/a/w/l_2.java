/* Stand-in for WorldWind's renderable: something shown on the globe, with a display name. */
package p.a.a.w;

public class l_2 {
    public String displayName;

    public l_2(String displayName) {
        this.displayName = displayName;
    }

    public String j() {
        return displayName;
    }
}
