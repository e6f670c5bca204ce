// Stand-in for the phone's media store and contacts providers, which Robolectric lacks. One SQLite
// database answers both authorities; a uri's path names its table (external/audio/media is
// external_audio_media; the phone's external_primary volume is part of external) and a trailing
// number selects the row with that _id.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a new, empty provider for the media and contacts authorities. */
    public static PhoneProvider register() {
        return Robolectric.buildContentProvider(PhoneProvider.class).create("media;com.android.contacts").get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String volume : new String[]{"internal", "external"}) {
            // Rows hold only inserted values; the phone's media store also reads fields such as
            // duration from the file.
            db.execSQL("CREATE TABLE " + volume + "_audio_media (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " title TEXT, artist TEXT, mime_type TEXT, duration INTEGER, is_ringtone INTEGER DEFAULT 0,"
                    + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
        }
        // Rows can be inserted into contacts directly here, whereas the phone's contacts provider
        // builds them from raw contacts and rejects inserts on this table.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, custom_ringtone TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args(uri, args));
    }

    /** The row's mime type, as the media store gives it. */
    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) ? last : null;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return TextUtils.join("_", id(uri) == null ? path : path.subList(0, path.size() - 1))
                .replace("external_primary", "external");
    }

    private static String where(Uri uri, String selection) {
        return id(uri) == null ? selection : "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] args(Uri uri, String[] args) {
        if (id(uri) == null) {
            return args;
        }
        List<String> all = new ArrayList<>();
        all.add(id(uri));
        if (args != null) {
            all.addAll(Arrays.asList(args));
        }
        return all.toArray(new String[0]);
    }
}
