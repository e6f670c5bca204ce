/*
 * Drives the main sound list through its features: failure dialogs for unusable storage, the
 * permission gate and list order, and search. It also covers row taps and popup items by sound
 * type, delete, default-sound settings, the options menu, the file picker round trip and the exit
 * dialog. The contact and editor tests also use popup and clickDialog, and both idle the main
 * looper so posted work finishes before checks.
 */
package com.lantalio.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.filepicker.core.FilePickerActivity;

import com.lantalio.ringtonemaker.activity.RingtoneSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MainScreenTest extends AppTest {
    static RecyclerView list(RingtoneSelectActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** Opens the row's popup and taps the item. */
    static PopupMenu popup(RingtoneSelectActivity activity, int row, int item) {
        // Idling first lays out the rows so getChildAt finds them.
        shadowOf(activity.getMainLooper()).idle();
        list(activity).getChildAt(row).findViewById(R.id.row_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // An item of 0 only opens the menu, leaving its items to be read from the return value;
        // otherwise the item's listener is called directly.
        if (item != 0) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        }
        shadowOf(activity.getMainLooper()).idle();
        return menu;
    }

    static void clickDialog(int id) {
        // Assumes a dialog is showing; idling its context's looper runs what the click posts, such
        // as finishing or refreshing the list.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(ShadowDialog.getLatestDialog().getContext().getMainLooper()).idle();
    }

    @Test
    public void storageOtherThanMountedShowsFailureThatFinishes() {
        // messages[i] is the failure for states[i]; each pass launches a fresh screen, and its
        // positive button must finish it.
        int[] messages = {R.string.sdcard_readonly, R.string.sdcard_shared, R.string.no_sdcard};
        String[] states = {Environment.MEDIA_MOUNTED_READ_ONLY, Environment.MEDIA_SHARED, Environment.MEDIA_REMOVED};
        for (int i = 0; i < 3; i++) {
            ShadowEnvironment.setExternalStorageState(states[i]);
            RingtoneSelectActivity activity = launchMain();
            assertEquals(activity.getString(messages[i]), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
            clickDialog(android.R.id.button1);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void allowThenGrantShowsInternalThenExternalSounds() {
        RingtoneSelectActivity activity = launchMain();
        // Without permission the list stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
        activity.findViewById(R.id.button_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        grant(STORAGE);
        // Robolectric does not answer a permission request itself, so the test grants, then calls
        // back with the request's own permissions.
        activity.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{0, 0, 0, 0});
        assertEquals(View.GONE, activity.findViewById(R.id.permission_layout).getVisibility());
        // Internal Bell precedes external Ping and Song, which keep insertion order; each row
        // shows title, artist, type and More.
        assertEquals("Bell\nPhone\nRingtone\n[More]\nPing\nRingtone Maker\nNotification\n[More]\n"
                + "Song\nBand\nMusic\n[More]\n", screen(list(activity)));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_open).isVisible());
        // Only titles match: Bell's artist Phone and Ping's artist Ringtone Maker contain on, yet
        // only Song stays.
        activity.onQueryTextSubmit("on");
        assertEquals("Song\nBand\nMusic\n[More]\n", screen(list(activity)));
    }

    @Test
    public void rowTapEditAndPopupItemsByType() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        // Rows are Bell, Ping, Song, so child 2 is the song file's row.
        list(activity).getChildAt(2).performClick();
        assertEquals(song.getPath(), nextStarted().getStringExtra("FILE_PATH"));
        popup(activity, 0, R.id.popup_song_edit);
        assertEquals("/system/media/bell.ogg", nextStarted().getStringExtra("FILE_PATH"));
        // One digit per popup item, 1 for visible: ringtone row 0 and music row 2 share 11101, and
        // notification row 1 shows 10011.
        String[] visible = {"11101", "10011", "11101"};
        for (int row = 0; row < 3; row++) {
            Menu menu = popup(activity, row, 0).getMenu();
            String shown = "";
            for (int i = 0; i < 5; i++) {
                shown += menu.getItem(i).isVisible() ? "1" : "0";
            }
            assertEquals(visible[row], shown);
        }
    }

    @Test
    public void deleteRemovesRowFileAndListEntry() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        // Row 2 is Song, a music row, so the confirmation carries delete_music.
        popup(activity, 2, R.id.popup_song_delete);
        assertEquals(activity.getString(R.string.delete_music), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        clickDialog(android.R.id.button1);
        // The delete reaches the file, the list and the media store row.
        assertFalse(song.exists());
        assertEquals("Bell\nPhone\nRingtone\n[More]\nPing\nRingtone Maker\nNotification\n[More]\n", screen(list(activity)));
        assertEquals(0, activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "title = 'Song'", null, null).getCount());
    }

    @Test
    public void setDefaultWritesTheSettingOrOpensTheGrantScreen() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        // With the write-settings app op at its default mode, the answer rests on the
        // WRITE_SETTINGS grant. That grant is absent at first, so the ringtone item opens the
        // system screen.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
        popup(activity, 2, R.id.popup_song_set_default_ringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted().getAction());
        grant(Manifest.permission.WRITE_SETTINGS);
        popup(activity, 1, R.id.popup_song_set_default_notification);
        // Ping, the second external insert, has media id 2.
        assertEquals("content://media/external/audio/media/2",
                Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertEquals(activity.getString(R.string.default_notification_success_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRecordOpenRateMoreAppsAndAbout() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        // Record asks with code 11 and, once granted, opens the editor on the path record.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_record));
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEquals("record", nextStarted().getStringExtra("FILE_PATH"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate_app));
        assertEquals("market://details?id=com.lantalio.ringtonemaker", nextStarted().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_more_app));
        assertTrue(nextStarted().getComponent().getClassName().endsWith("MoreAppActivity"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        assertEquals(activity.getString(R.string.about_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void openPicksAMatchingFileForTheEditor() throws Exception {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_open));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        // Made after the picker is requested but before it is built, so its first listing holds
        // them.
        for (String name : new String[]{"b.AMR", "c.MP3", "c.txt", ".d.wav", "sub/e.aac"}) {
            new File(song.getParent(), name).getParentFile().mkdirs();
            new File(song.getParent(), name).createNewFile();
        }
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.file_list);
        assertEquals("Select Audio", picker.getTitle());
        // Kept are the hidden .d.wav, b.AMR and the folder sub/; c.MP3 and c.txt are left out; the
        // dot sorts first.
        assertEquals(".d.wav\nb.AMR\nsong.mp3\nsub/\n", screen(list));
        // Position 3 is sub/, whose listing starts with a .. entry.
        list.performItemClick(null, 3, 0);
        assertEquals("..\ne.aac\n", screen(list));
        // Back climbs to the parent instead of closing, so position 2 is song.mp3 again.
        picker.onBackPressed();
        list.performItemClick(null, 2, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result is handed to the main screen by hand, which then opens the editor on the
        // picked file.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(song.getPath(), nextStarted().getStringExtra("FILE_PATH"));
    }

    @Test
    public void backShowsExitDialogWhoseButtonsFinish() {
        grant(STORAGE);
        // A fresh screen per button: back only opens the dialog, either button finishes, and only
        // agree starts a market link.
        for (int button : new int[]{R.id.tv_disagree, R.id.tv_agree}) {
            RingtoneSelectActivity activity = launchMain();
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            clickDialog(button);
            assertTrue(activity.isFinishing());
            Intent rate = nextStarted();
            // nextStarted gives null when nothing was started.
            assertEquals(button == R.id.tv_agree, rate != null && rate.getDataString().startsWith("market://"));
        }
    }
}
