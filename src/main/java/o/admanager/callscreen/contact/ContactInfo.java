/*
 * Mutable holder of a contact's id, display name, phone number and avatar string, all set by one
 * constructor.
 */
package o.admanager.callscreen.contact;

/** One phone contact, as the contact picker and the contacts provider give it. */
public class ContactInfo {
    public String id;
    public String name;
    public String number;
    public String avatar;

    public ContactInfo(String id, String name, String number, String avatar) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.avatar = avatar;
    }
}
