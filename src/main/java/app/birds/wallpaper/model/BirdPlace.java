/*
 * Immutable value holding where a bird sits, its name, its icon and description resource ids, and
 * its sound URL; the constructor sets every field once.
 */
package app.birds.wallpaper.model;

import p.a.a.r.l_2;

/** A bird's place on the globe, with its icon, description and sound. */
public class BirdPlace {
    public final l_2 position;
    public final String name;
    public final int iconRes;
    public final int descRes;
    public final String soundUrl;

    public BirdPlace(l_2 position, String name, int iconRes, int descRes, String soundUrl) {
        this.position = position;
        this.name = name;
        this.iconRes = iconRes;
        this.descRes = descRes;
        this.soundUrl = soundUrl;
    }
}
