package com.lantalio.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lantalio.ringtonemaker.activity.ChooseContactActivity;
import com.lantalio.ringtonemaker.activity.MoreAppActivity;
import com.lantalio.ringtonemaker.activity.RingtoneEditActivity;
import com.lantalio.ringtonemaker.activity.RingtoneSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {
    private static List<String> rows(RingtoneSelectActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.row_title)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.row_type)).getText());
        }
        return rows;
    }

    /** Opens the row's popup and taps the item. */
    private static void popup(RingtoneSelectActivity activity, int row, int item) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(row).findViewById(R.id.row_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void storageOtherThanMountedShowsFailureThatFinishes() {
        for (String state : new String[]{Environment.MEDIA_MOUNTED_READ_ONLY, Environment.MEDIA_SHARED, Environment.MEDIA_REMOVED}) {
            ShadowEnvironment.setExternalStorageState(state);
            RingtoneSelectActivity activity = launchMain();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(state, activity.getString(state.equals(Environment.MEDIA_SHARED) ? R.string.sdcard_shared
                    : state.equals(Environment.MEDIA_REMOVED) ? R.string.no_sdcard : R.string.sdcard_readonly),
                    shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(activity.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void allowThenGrantShowsInternalThenExternalSounds() {
        RingtoneSelectActivity activity = launchMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
        activity.findViewById(R.id.button_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        grant(STORAGE);
        activity.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{0, 0, 0, 0});
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.permission_layout).getVisibility());
        assertEquals(List.of("Bell/Ringtone", "Ping/Notification", "Song/Music"), rows(activity));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_open).isVisible());
    }

    @Test
    public void submittedSearchKeepsMatchingTitles() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        activity.onQueryTextSubmit("on");
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of("Song/Music"), rows(activity));
    }

    @Test
    public void rowTapAndEditOpenTheEditorOnTheFile() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(2).performClick();
        Intent intent = nextStarted();
        assertEquals(RingtoneEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(song.getPath(), intent.getStringExtra("FILE_PATH"));
        popup(activity, 0, R.id.popup_song_edit);
        assertEquals("/system/media/bell.ogg", nextStarted().getStringExtra("FILE_PATH"));
    }

    @Test
    public void popupShowsTheItemsOfTheRowsType() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        int[][] hiddenByRow = {{R.id.popup_song_set_default_notification},
                {R.id.popup_song_set_default_ringtone, R.id.popup_song_assign_to_contact},
                {R.id.popup_song_set_default_notification}};
        for (int row = 0; row < 3; row++) {
            ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(R.id.row_more).performClick();
            int hidden = 0;
            for (int i = 0; i < 5; i++) {
                android.view.MenuItem item = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(i);
                if (!item.isVisible()) {
                    hidden++;
                    assertTrue(List.of(hiddenByRow[row][0], hiddenByRow[row][hiddenByRow[row].length - 1]).contains(item.getItemId()));
                }
            }
            assertEquals(hiddenByRow[row].length, hidden);
        }
    }

    @Test
    public void deleteRemovesRowFileAndListEntry() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        popup(activity, 2, R.id.popup_song_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_music), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.confirm_delete_non), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(song.exists());
        assertEquals(List.of("Bell/Ringtone", "Ping/Notification"), rows(activity));
        assertEquals(0, activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "title = ?", new String[]{"Song"}, null).getCount());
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
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS}, new int[]{0, 0});
        Intent intent = nextStarted();
        assertEquals(ChooseContactActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("content://media/external/audio/media/1", intent.getStringExtra("ringtone_uri"));
    }

    @Test
    public void recordAsksThenOpensTheEditorInRecordMode() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_record));
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEquals("record", nextStarted().getStringExtra("FILE_PATH"));
    }

    @Test
    public void menuRateMoreAppsAndAbout() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate_app));
        assertEquals("market://details?id=com.lantalio.ringtonemaker", nextStarted().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_more_app));
        assertEquals(MoreAppActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        assertEquals(activity.getString(R.string.about_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void backShowsExitDialogWhoseButtonsFinish() {
        grant(STORAGE);
        for (int button : new int[]{R.id.tv_disagree, R.id.tv_agree}) {
            RingtoneSelectActivity activity = launchMain();
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertTrue(activity.isFinishing());
            Intent rate = nextStarted();
            assertEquals(button == R.id.tv_agree, rate != null && rate.getDataString().startsWith("market://"));
        }
    }

    @Test
    public void pickedFileOpensTheEditor() {
        grant(STORAGE);
        RingtoneSelectActivity activity = launchMain();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_open));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, -1, new Intent().putExtra("result_file_path", song.getPath()));
        Intent editor = nextStarted();
        assertEquals(RingtoneEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(song.getPath(), editor.getStringExtra("FILE_PATH"));
    }
}
