/*
 * Sets up a phone before each Robolectric test: external storage mounted, a one-byte song.mp3 on
 * disk and three media store sounds, two external and one internal, with no permission granted.
 * Subclasses use the static helpers to grant permissions, launch the main screen, read started
 * intents and flatten views to text. Other tests expect Song as external media id 1 and Ping as id
 * 2, following this insertion order.
 */
package com.lantalio.ringtonemaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lantalio.ringtonemaker.activity.RingtoneSelectActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubs.PhoneProvider;

/** The phone the tests start from: storage mounted, three sounds in the media store, no permission. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Tests answer requests for these with four results of 0, which is
     * PackageManager.PERMISSION_GRANTED.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS};
    /**
     * The only seeded sound whose file is written here; the ping and bell paths have no file.
     */
    File song;

    @Before
    public void setUpPhone() throws IOException {
        PhoneProvider.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        Files.write(song.toPath(), new byte[]{1});
        addSound(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getPath(), "Song", "Band", "is_music");
        addSound(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/ping.wav", "Ping", "Ringtone Maker", "is_notification");
        addSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "/system/media/bell.ogg", "Bell", "Phone", "is_ringtone");
    }

    static Uri addSound(Uri volume, String path, String title, String artist, String flag) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("artist", artist);
        values.put("mime_type", "audio/mpeg");
        // The named flag column, set to 1, marks the sound's kind.
        values.put(flag, 1);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(volume, values);
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static RingtoneSelectActivity launchMain() {
        return Robolectric.buildActivity(RingtoneSelectActivity.class).setup().get();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The visible texts, one a line, buttons in brackets, once the main looper's work is done. */
    static String screen(View view) {
        // Idles at every level of the walk, so work posted by adapters or dialogs lands before any
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        // A button shows as [text] even when its text is empty; other views add a line only when
        // they have text.
        String screen = view instanceof Button ? "[" + text + "]\n" : text.length() > 0 ? text + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            screen += screen(((ViewGroup) view).getChildAt(i));
        }
        return screen;
    }
}
