/*
 * Wraps one BirdPlace in an event object whose place is set once, in the constructor.
 */
package app.birds.wallpaper.data;

import app.birds.wallpaper.model.BirdPlace;

/** Asks the globe to show a bird and offer its sound. */
public class BirdSoundEvent {
    public final BirdPlace place;

    public BirdSoundEvent(BirdPlace place) {
        this.place = place;
    }
}
