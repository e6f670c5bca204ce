/*
 * Immutable pair of a contact's _ID, read as text, and its display name, as search fills it.
 */
package app.ringtone.core.model;

/** A contact of the phone. */
public class ContactInfo {
    public final String id;
    public final String name;

    public ContactInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
