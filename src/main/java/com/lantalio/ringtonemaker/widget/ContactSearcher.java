/*
 * Static helpers over the content resolver. search and getAudioFiles turn cursor rows into
 * ContactInfo and AudioItem lists. The check methods test runtime permissions and ask only for
 * those missing. TYPE_FLAGS is shared with the editor, which sets one of these columns on each
 * saved sound, and TYPES holds the label for each flag at the same index.
 */
package com.lantalio.ringtonemaker.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ringtone.core.model.AudioItem;
import app.ringtone.core.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/** Queries the phone's contacts and sounds, and checks the permissions that they need. */
public class ContactSearcher {
    /** The media store's flag column of each type, in the order of R.array.sound_types. */
    public static final String[] TYPE_FLAGS = {MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_MUSIC};
    private static final String[] TYPES = {IntentExtras.TYPE_RINGTONE, IntentExtras.TYPE_NOTIFICATION,
            IntentExtras.TYPE_ALARM, IntentExtras.TYPE_MUSIC};

    /** The contacts whose name holds the text, sorted by name. */
    public static ArrayList<ContactInfo> search(Context context, String text) {
        ArrayList<ContactInfo> contacts = new ArrayList<>();
        // The text is wrapped in % wildcards, so empty text lists every contact that has a name.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", new String[]{"%" + text + "%"},
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // query may return null, and the list is then empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new ContactInfo(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return contacts;
    }

    /** The sounds of the internal or external volume, sorted by title; a filter keeps the titles that hold it. */
    public static ArrayList<AudioItem> getAudioFiles(Context context, boolean internal, String filter) {
        ArrayList<AudioItem> items = new ArrayList<>();
        // Columns 0 to 3 are read by index below, and the four flags take indexes 4 to 7 in
        // TYPE_FLAGS order.
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, TYPE_FLAGS[0], TYPE_FLAGS[1], TYPE_FLAGS[2], TYPE_FLAGS[3]};
        // A null filter means no selection, so all sounds of the volume are returned.
        Cursor cursor = context.getContentResolver().query(
                internal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, filter == null ? null : MediaStore.Audio.Media.TITLE + " LIKE ?",
                filter == null ? null : new String[]{"%" + filter + "%"}, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The first set flag, in ringtone, notification, alarm, music order, picks the
                // label. A row flagged as both notification and music is labelled as notification,
                // and a row with no flag keeps "Audio".
                String type = "Audio";
                for (int i = 0; i < TYPES.length; i++) {
                    if (cursor.getInt(4 + i) != 0) {
                        type = TYPES[i];
                        break;
                    }
                }
                items.add(new AudioItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), type, internal));
            }
            cursor.close();
        }
        return items;
    }

    /** Storage and contacts (request code 10); asks for the missing ones when ask is true. */
    public static boolean checkStoragePermission(Activity activity, boolean ask) {
        // When ask is false this passes -1, which check treats as report only; the storage check
        // also covers the contacts permissions.
        return check(activity, ask ? 10 : -1, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
    }

    /** Contacts; given an activity, asks for the missing ones with request code 12. */
    public static boolean checkContactsPermission(Context context) {
        // Given an Activity, it always asks for whatever is missing.
        return check(context, 12, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * Always asks for the microphone when it is missing, with request code 11.
     */
    public static boolean checkRecordPermission(Activity activity) {
        return check(activity, 11, Manifest.permission.RECORD_AUDIO);
    }

    /** Whether the app may change system settings; when not, opens the screen that grants it. */
    public static boolean checkWriteSettingsPermission(Context context) {
        if (Settings.System.canWrite(context)) {
            return true;
        }
        // Returns false right after opening the screen, so callers learn the outcome only by
        // checking again later.
        context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
        return false;
    }

    /**
     * Returns whether everything was granted at call time. A request only starts the dialog, and
     * the answer reaches the activity's onRequestPermissionsResult with the same code.
     */
    private static boolean check(Context context, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Requests go out only for a non-negative code and an Activity, and they list only the
        // missing permissions.
        if (!missing.isEmpty() && requestCode >= 0 && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), requestCode);
        }
        return missing.isEmpty();
    }
}
