/*
 * Holds only a category's name, which the list shows.
 */
package o.admanager.callscreen.model;

/** One category of backgrounds, as the API lists it. */
public class CategoryItem {
    public String name;
}
