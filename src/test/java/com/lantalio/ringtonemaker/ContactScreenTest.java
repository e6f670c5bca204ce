package com.lantalio.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.MenuItem;
import android.widget.TextView;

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
    private ChooseContactActivity openFromMainScreen() {
        for (String name : new String[]{"Dan", "Anna", "Bob"}) {
            ContentValues values = new ContentValues();
            values.put(Contacts.DISPLAY_NAME, name);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.CONTENT_URI, values);
        }
        grant(STORAGE);
        RingtoneSelectActivity main = launchMain();
        MainScreenTest.popup(main, 2, R.id.popup_song_assign_to_contact);
        return Robolectric.buildActivity(ChooseContactActivity.class, nextStarted()).setup().get();
    }

    private static String names(ChooseContactActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        shadowOf(activity.getMainLooper()).idle();
        String names = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            names += ((TextView) list.getChildAt(i)).getText() + " ";
        }
        return names;
    }

    @Test
    public void listsContactsNarrowsAsTypedAndClosesOnCollapse() {
        ChooseContactActivity activity = openFromMainScreen();
        assertEquals("Anna Bob Dan ", names(activity));
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        ((SearchView) search.getActionView()).setQuery("an", false);
        assertEquals("Anna Dan ", names(activity));
        search.collapseActionView();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingContactSetsItsRingtoneAndCloses() {
        ChooseContactActivity activity = openFromMainScreen();
        names(activity);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        Cursor bob = activity.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.CUSTOM_RINGTONE},
                Contacts.DISPLAY_NAME + " = 'Bob'", null, null);
        bob.moveToFirst();
        assertEquals("content://media/external/audio/media/1", bob.getString(0));
        assertEquals(activity.getString(R.string.success_contact_ringtone) + " Bob", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
