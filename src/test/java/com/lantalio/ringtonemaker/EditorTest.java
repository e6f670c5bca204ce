/*
 * Exercises the ringtone editor on generated files. The helpers write a two-second file of each
 * kind, open the editor through its FILE_PATH extra and save a range through the name dialog. The
 * tests cut one second from each kind and check the file, its media store row and the main list.
 * They also record and play a one-second AMR, and check that an unreadable file, an empty range
 * and an empty name are refused.
 */
package com.lantalio.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ringtone.core.helper.SoundFile;

import com.lantalio.ringtonemaker.activity.RingtoneEditActivity;
import com.lantalio.ringtonemaker.activity.RingtoneSelectActivity;

import org.junit.Test;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

public class EditorTest extends AppTest {
    /** Two seconds of each kind: a header, then frames that begin with the given bytes. */
    static File sound(String name, byte[] header, int frameLength, int frames, int... frameStart) throws Exception {
        // The frameStart values fill the start of every frame and the rest stays zero; with none
        // given, the body is all zeros.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        for (int i = 0; i < frames; i++) {
            byte[] frame = new byte[frameLength];
            for (int j = 0; j < frameStart.length; j++) {
                frame[j] = (byte) frameStart[j];
            }
            out.write(frame);
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    static File[] sounds() throws Exception {
        // WAV header of 8000 Hz, one channel, 16 bits: 16000 bytes a second, so the 32000 data
        // bytes last two seconds; the RIFF size is 36 plus the data size.
        ByteBuffer wav = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 32000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(32000);
        // The raw AAC file is also the source track for the m4a built next.
        File aac = sound("a.aac", new byte[0], 20, 87, 0xff, 0xf1, 0x50, 0x40, 20 >> 3, (20 & 7) << 5 | 0x1f, 0xfc);
        Movie movie = new Movie();
        movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(aac)));
        File m4a = new File(aac.getParent(), "a.m4a");
        try (FileOutputStream out = new FileOutputStream(m4a)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        // Returned in the order wav, mp3, aac, AMR, m4a, so the m4a cut is saved last.
        return new File[]{sound("a.wav", wav.array(), 32000, 1), sound("a.mp3", new byte[0], 417, 77, 0xff, 0xfb, 0x90),
                aac, sound("a.AMR", "#!AMR\n".getBytes(), 32, 100, 0x3c), m4a};
    }

    static RingtoneEditActivity edit(String path) {
        return Robolectric.buildActivity(RingtoneEditActivity.class,
                new Intent().putExtra("FILE_PATH", path)).setup().get();
    }

    static void save(RingtoneEditActivity editor, String start, String end, String name) {
        ((EditText) editor.findViewById(R.id.start_time)).setText(start);
        ((EditText) editor.findViewById(R.id.end_time)).setText(end);
        editor.findViewById(R.id.save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // When the range is refused no name dialog opens, and the latest dialog may be an old one
        // or absent, so a name is typed only into a showing dialog.
        if (dialog != null && dialog.isShowing()) {
            ((EditText) shadowOf(dialog).getView()).setText(name);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the save work posted to the main looper before the caller checks the result.
            shadowOf(editor.getMainLooper()).idle();
        }
    }

    @Test
    public void cutsEachKindIntoARingtoneAndRefreshesTheList() throws Exception {
        // Launched first and kept, so its list can show the five new rows afterward.
        grant(STORAGE);
        RingtoneSelectActivity main = launchMain();
        for (File file : sounds()) {
            RingtoneEditActivity editor = edit(file.getPath());
            assertEquals(file.getName(), ((TextView) editor.findViewById(R.id.file_name)).getText().toString());
            assertEquals(2, Double.parseDouble(((TextView) editor.findViewById(R.id.end_time)).getText().toString()), 0.05);
            save(editor, "0.5", "1.5", "cut");
            assertTrue(editor.isFinishing());
            File cut = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
                    "cut" + file.getName().substring(1));
            assertEquals(1, SoundFile.open(cut).getDuration(), 0.05);
        }
        Cursor row = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"artist", "is_ringtone", "mime_type"}, "title = 'cut'", null, null);
        assertEquals(5, row.getCount());
        // The last row is the m4a cut.
        row.moveToLast();
        assertEquals("Ringtone Maker 1 audio/mp4", row.getString(0) + " " + row.getInt(1) + " " + row.getString(2));
        // Three seeded sounds plus five cuts.
        assertEquals(3 + 5, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void recordsThenOpensAndPlaysTheRecording() throws Exception {
        RingtoneEditActivity editor = edit("record");
        // Moved into the cache as record.amr, where the first Play click finds it; 50 frames are
        // half of the 100 used for two seconds, hence 1.00.
        sound("../record.amr", "#!AMR\n".getBytes(), 32, 50, 0x3c).renameTo(new File(editor.getCacheDir(), "record.amr"));
        editor.findViewById(R.id.play).performClick();
        assertEquals("record.amr", ((TextView) editor.findViewById(R.id.file_name)).getText().toString());
        assertEquals("1.00", ((TextView) editor.findViewById(R.id.end_time)).getText().toString());
        // A 1000 ms duration and no preparation delay let the shadow player finish this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(editor.getCacheDir() + "/record.amr"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        editor.findViewById(R.id.play).performClick();
        assertEquals("Stop", ((TextView) editor.findViewById(R.id.play)).getText().toString());
        // One second of looper time ends playback, which turns the button back to Play.
        shadowOf(editor.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Play", ((TextView) editor.findViewById(R.id.play)).getText().toString());
    }

    @Test
    public void refusesUnreadableFilesEmptyNamesAndBadRanges() throws Exception {
        // One 100-byte frame of zeros with no header is unreadable; the positive button then
        // closes the editor.
        RingtoneEditActivity editor = edit(sound("bad.mp3", new byte[0], 100, 1).getPath());
        assertEquals(editor.getString(R.string.read_error), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        MainScreenTest.clickDialog(android.R.id.button1);
        assertTrue(editor.isFinishing());
        editor = edit(sounds()[0].getPath());
        // Start equal to end is refused by toast.
        save(editor, "1", "1", "x");
        assertEquals(editor.getString(R.string.bad_range), ShadowToast.getTextOfLatestToast());
        save(editor, "0", "1", "");
        assertEquals(editor.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        // Neither refusal wrote a ringtone.
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).list().length);
    }
}
