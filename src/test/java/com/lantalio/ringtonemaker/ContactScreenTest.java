/*
 * Tests the contact chooser opened from the main screen's song popup. It checks the sorted list,
 * its search filter and closing on collapse. It also checks that tapping a contact stores the song
 * as that contact's custom ringtone, toasts the name and closes.
 */
package com.lantalio.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lantalio.ringtonemaker.activity.ChooseContactActivity;
import com.lantalio.ringtonemaker.activity.RingtoneSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ContactScreenTest extends AppTest {
    /** The main screen's Assign to contact, asking for the contacts permission (code 12). */
    private ChooseContactActivity openFromMainScreen() {
        // Inserted out of order, so the expected Anna, Bob, Dan shows that the chooser sorts by
        // name.
        for (String name : new String[]{"Dan", "Anna", "Bob"}) {
            ContentValues values = new ContentValues();
            values.put(Contacts.DISPLAY_NAME, name);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.CONTENT_URI, values);
        }
        // Contacts are not granted, so the assign item has to ask with code 12; code 10 is the
        // main screen's storage request.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RingtoneSelectActivity main = launchMain();
        main.onRequestPermissionsResult(10, STORAGE, new int[]{0, 0, 0, 0});
        MainScreenTest.popup(main, 2, R.id.popup_song_assign_to_contact);
        assertEquals(12, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(12, STORAGE, new int[]{0, 0, 0, 0});
        // The chooser is built from the intent the main screen started.
        return Robolectric.buildActivity(ChooseContactActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void listsContactsNarrowsAsTypedAndClosesOnCollapse() {
        ChooseContactActivity activity = openFromMainScreen();
        assertEquals("Anna\nBob\nDan\n", screen(activity.findViewById(R.id.recycler_view)));
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        ((SearchView) search.getActionView()).setQuery("an", false);
        // Anna stays only because case is ignored: it holds An, not an; Bob drops out.
        assertEquals("Anna\nDan\n", screen(activity.findViewById(R.id.recycler_view)));
        search.collapseActionView();
        // Collapsing the search closes the whole screen, not just the filter.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingContactSetsItsRingtoneAndCloses() {
        ChooseContactActivity activity = openFromMainScreen();
        // Called for its looper idle, which lays out the rows before child 1, Bob, is clicked.
        screen(activity.findViewById(R.id.recycler_view));
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        Cursor bob = activity.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.CUSTOM_RINGTONE},
                Contacts.DISPLAY_NAME + " = 'Bob'", null, null);
        bob.moveToFirst();
        // Song, the first external insert, has media id 1.
        assertEquals("content://media/external/audio/media/1", bob.getString(0));
        assertEquals(activity.getString(R.string.success_contact_ringtone) + " Bob", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
