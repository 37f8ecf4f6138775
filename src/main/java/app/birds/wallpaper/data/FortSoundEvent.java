/*
 * Carries one raw sound resource id, fixed at construction.
 */
package app.birds.wallpaper.data;

/** Asks the globe to play a bundled raw sound. */
public class FortSoundEvent {
    public final int soundRes;

    public FortSoundEvent(int soundRes) {
        this.soundRes = soundRes;
    }
}
