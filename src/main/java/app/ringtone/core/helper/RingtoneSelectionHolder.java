/*
 * Shares one eagerly created instance, holding a single Uri slot, across the process; clear()
 * empties that slot.
 */
package app.ringtone.core.helper;

import android.net.Uri;

/** Holds the sound being handed to a contact; the contact screen clears it when done. */
public class RingtoneSelectionHolder {
    private static final RingtoneSelectionHolder INSTANCE = new RingtoneSelectionHolder();
    private Uri selection;

    public static RingtoneSelectionHolder getInstance() {
        return INSTANCE;
    }

    public void clear() {
        selection = null;
    }
}
