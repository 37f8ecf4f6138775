/*
 * Carries one bird's name and sound URL in public fields, which the getters return unchanged.
 */
package app.birds.wallpaper.data;

/** A bird of the birds API: its name and the URL of its sound. */
public class BirdInfo {
    public String name;
    public String soundUrl;

    public String getName() {
        return name;
    }

    public String getSoundUrl() {
        return soundUrl;
    }
}
