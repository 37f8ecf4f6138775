/*
 * Carries the search text as a final field set at construction.
 */
package app.birds.wallpaper.data;

/** Asks the globe for the places whose names contain the query. */
public class SearchBirdEvent {
    public final String query;

    public SearchBirdEvent(String query) {
        this.query = query;
    }
}
