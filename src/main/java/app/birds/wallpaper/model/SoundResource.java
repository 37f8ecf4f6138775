/*
 * Immutable pair of a raw resource id and its position in the list, counted from one.
 */
package app.birds.wallpaper.model;

/** A bundled raw sound and its number in the list, from 1. */
public class SoundResource {
    public final int soundRes;
    public final int number;

    public SoundResource(int soundRes, int number) {
        this.soundRes = soundRes;
        this.number = number;
    }
}
