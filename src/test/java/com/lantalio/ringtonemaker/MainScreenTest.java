package com.lantalio.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lantalio.ringtonemaker.activity.RingtoneSelectActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {
    static String rows(RingtoneSelectActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            rows += ((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText() + "/"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.row_type)).getText() + " ";
        }
        return rows;
    }

    /** Opens the row's popup and taps the item. */
    static PopupMenu popup(RingtoneSelectActivity activity, int row, int item) {
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(R.id.row_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (item != 0) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        }
        shadowOf(activity.getMainLooper()).idle();
        return menu;
    }

    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(ShadowDialog.getLatestDialog().getContext().getMainLooper()).idle();
    }

    @Test
    public void storageOtherThanMountedShowsFailureThatFinishes() {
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
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
        activity.findViewById(R.id.button_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        grant(STORAGE);
        activity.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{0, 0, 0, 0});
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.permission_layout).getVisibility());
        assertEquals("Bell/Ringtone Ping/Notification Song/Music ", rows(activity));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_open).isVisible());
        activity.onQueryTextSubmit("on");
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Song/Music ", rows(activity));
    }

    @Test
    public void rowTapEditAndPopupItemsByType() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(2).performClick();
        assertEquals(song.getPath(), nextStarted().getStringExtra("FILE_PATH"));
        popup(activity, 0, R.id.popup_song_edit);
        assertEquals("/system/media/bell.ogg", nextStarted().getStringExtra("FILE_PATH"));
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
        popup(activity, 2, R.id.popup_song_delete);
        assertEquals(activity.getString(R.string.delete_music), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        clickDialog(android.R.id.button1);
        assertFalse(song.exists());
        assertEquals("Bell/Ringtone Ping/Notification ", rows(activity));
        assertEquals(0, activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "title = 'Song'", null, null).getCount());
    }

    @Test
    public void setDefaultWritesTheSettingOrOpensTheGrantScreen() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
        popup(activity, 2, R.id.popup_song_set_default_ringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted().getAction());
        grant(Manifest.permission.WRITE_SETTINGS);
        popup(activity, 1, R.id.popup_song_set_default_notification);
        assertEquals("content://media/external/audio/media/2",
                Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertEquals(activity.getString(R.string.default_notification_success_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assignToContactAsksThenOpensContactsForTheSameRow() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RingtoneSelectActivity activity = launchMain();
        activity.onRequestPermissionsResult(10, STORAGE, new int[]{0, 0, 0, 0});
        shadowOf(activity.getMainLooper()).idle();
        popup(activity, 2, R.id.popup_song_assign_to_contact);
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(12, STORAGE, new int[]{0, 0, 0, 0});
        assertEquals("content://media/external/audio/media/1", nextStarted().getStringExtra("ringtone_uri"));
    }

    @Test
    public void menuRecordOpenRateMoreAppsAndAbout() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_record));
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEquals("record", nextStarted().getStringExtra("FILE_PATH"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_open));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, -1, new Intent().putExtra("result_file_path", song.getPath()));
        assertEquals(song.getPath(), nextStarted().getStringExtra("FILE_PATH"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate_app));
        assertEquals("market://details?id=com.lantalio.ringtonemaker", nextStarted().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_more_app));
        assertTrue(nextStarted().getComponent().getClassName().endsWith("MoreAppActivity"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        assertEquals(activity.getString(R.string.about_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void backShowsExitDialogWhoseButtonsFinish() {
        grant(STORAGE);
        for (int button : new int[]{R.id.tv_disagree, R.id.tv_agree}) {
            RingtoneSelectActivity activity = launchMain();
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            clickDialog(button);
            assertTrue(activity.isFinishing());
            Intent rate = nextStarted();
            assertEquals(button == R.id.tv_agree, rate != null && rate.getDataString().startsWith("market://"));
        }
    }
}
