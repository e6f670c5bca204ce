/*
 * Edits one sound. The FILE_PATH extra is either a path to load through SoundFile or "record",
 * which first records the microphone to an AMR file in the cache and loads that file once stopped.
 * The Play button stops a recording, previews the typed range with a MediaPlayer that a delayed
 * callback stops, or stops a running preview. Save asks for a name and type, cuts the range into
 * that type's public folder, registers it in the media store and refreshes every open
 * RingtoneSelectActivity. Any failure shows a dialog that closes the screen.
 */
package com.lantalio.ringtonemaker.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ringtone.core.helper.SoundFile;

import com.lantalio.ringtonemaker.R;
import com.lantalio.ringtonemaker.widget.ContactSearcher;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/** Cuts a part of the sound at FILE_PATH, or of a recording for "record", into a new file. */
public class RingtoneEditActivity extends AppCompatActivity {
    /** The public folder of each type, in the order of R.array.sound_types. */
    private static final String[] FOLDERS = {Environment.DIRECTORY_RINGTONES,
            Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_MUSIC};

    private File file;
    private SoundFile soundFile;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private TextView nameView, lengthView;
    private EditText startView, endView;
    private Button playButton, saveButton;
    /**
     * One Runnable is kept in a field so that removeCallbacks finds the instance postDelayed was
     * given; a new method reference each time would not match it.
     */
    private final Runnable stopPlayer = this::stopPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor);
        nameView = findViewById(R.id.file_name);
        lengthView = findViewById(R.id.file_length);
        startView = findViewById(R.id.start_time);
        endView = findViewById(R.id.end_time);
        playButton = findViewById(R.id.play);
        saveButton = findViewById(R.id.save);
        playButton.setOnClickListener(v -> onPlay());
        saveButton.setOnClickListener(v -> onSave());
        String path = getIntent().getStringExtra("FILE_PATH");
        if ("record".equals(path)) {
            startRecording();
        } else {
            load(new File(path));
        }
    }

    private void startRecording() {
        // The name is fixed, so each recording replaces the last one.
        file = new File(getCacheDir(), "record.amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            showFailure();
            return;
        }
        nameView.setText(R.string.recording);
        playButton.setText(R.string.stop);
        // Saving waits for the recording to stop, since soundFile is set only by load.
        saveButton.setEnabled(false);
    }

    private void load(File file) {
        this.file = file;
        try {
            soundFile = SoundFile.open(file);
        } catch (IOException e) {
            showFailure();
            return;
        }
        nameView.setText(file.getName());
        lengthView.setText(getString(R.string.length, soundFile.getDuration()));
        startView.setText("0");
        // Locale.US keeps a dot as the decimal separator so range() can parse the text back. For
        // example, 12.3456 s shows as 12.35, which range() then caps at the real length.
        endView.setText(String.format(Locale.US, "%.2f", soundFile.getDuration()));
        playButton.setText(R.string.play);
        saveButton.setEnabled(true);
    }

    /** Stops the recording, or plays the selection, or stops playing. */
    private void onPlay() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            load(file);
        } else if (player != null) {
            stopPlayer();
        } else {
            double[] range = range();
            if (range == null) {
                return;
            }
            // The player is stored before prepare so that stopPlayer in the catch can release it.
            player = new MediaPlayer();
            try {
                player.setDataSource(file.getPath());
                player.prepare();
            } catch (IOException e) {
                stopPlayer();
                showFailure();
                return;
            }
            player.seekTo((int) (range[0] * 1000));
            player.start();
            playButton.setText(R.string.stop);
            // Playback stops after the range's length; a range of 1.5 to 4.0 posts stopPlayer 2500
            // ms later.
            playButton.postDelayed(stopPlayer, (long) ((range[1] - range[0]) * 1000));
        }
    }

    private void stopPlayer() {
        // Cancels the pending auto-stop first, so one left over from a manual stop can't cut the
        // next preview short.
        playButton.removeCallbacks(stopPlayer);
        if (player != null) {
            player.release();
            player = null;
        }
        playButton.setText(R.string.play);
    }

    /** The start and end in seconds, or null with a message when the start is not before the end. */
    private double[] range() {
        try {
            double start = Double.parseDouble(startView.getText().toString());
            // The end is capped at the length: start 2 and end 99 on a 30.5 s sound give [2,
            // 30.5]. Unparsable text, a negative start, or start 5 with end 5 all fall through to
            // the message.
            double end = Math.min(Double.parseDouble(endView.getText().toString()), soundFile.getDuration());
            if (start >= 0 && start < end) {
                return new double[]{start, end};
            }
        } catch (NumberFormatException ignored) {
        }
        Toast.makeText(this, R.string.bad_range, Toast.LENGTH_SHORT).show();
        return null;
    }

    private void onSave() {
        // The range is fixed now and captured by the dialog's button, so edits made while the
        // dialog is open are not used.
        final double[] range = range();
        if (range == null) {
            return;
        }
        final EditText name = new EditText(this);
        name.setHint(R.string.name_hint);
        // A one-element array lets the lambda store the choice; 0 matches the preselected first
        // type.
        final int[] type = {0};
        new AlertDialog.Builder(this).setTitle(R.string.save_as).setView(name)
                .setSingleChoiceItems(R.array.sound_types, 0, (dialog, which) -> type[0] = which)
                .setPositiveButton(R.string.save, (dialog, which) -> save(name.getText().toString().trim(), type[0], range))
                .setNegativeButton(R.string.delete_cancel_button, null).show();
    }

    /** Writes the cut to the type's public folder, adds its media-store row and refreshes the lists. */
    private void save(String name, int type, double[] range) {
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.empty_name, Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = Environment.getExternalStoragePublicDirectory(FOLDERS[type]);
        folder.mkdirs();
        // An existing file of that name is replaced. The source's extension is kept as written, so
        // "Bell" cut from a .MP3 becomes Bell.MP3.
        File out = new File(folder, name + "." + soundFile.getExtension());
        try {
            soundFile.cut(out, range[0], range[1]);
        } catch (IOException e) {
            showFailure();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, out.getPath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.artist_name));
        values.put(MediaStore.MediaColumns.MIME_TYPE, soundFile.getMimeType());
        // Stores the cut's length in milliseconds: 2.0 to 4.5 s stores 2500.
        values.put(MediaStore.Audio.Media.DURATION, Math.round((range[1] - range[0]) * 1000));
        // TYPE_FLAGS shares the order of FOLDERS, so the flag that gets set matches the folder
        // chosen.
        values.put(ContactSearcher.TYPE_FLAGS[type], true);
        getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(out.getPath()), values);
        for (RingtoneSelectActivity activity : RingtoneSelectActivity.getInstances()) {
            activity.resetRingtones();
        }
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    /** The dialog that closes the editor. */
    private void showFailure() {
        // The dialog is not cancelable, so the screen only closes through the OK button.
        new AlertDialog.Builder(this).setTitle(R.string.alert_title_failure).setMessage(R.string.read_error)
                .setPositiveButton(R.string.alert_ok_button, (dialog, which) -> finish()).setCancelable(false).show();
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen goes away is released without stop.
        if (recorder != null) {
            recorder.release();
        }
        stopPlayer();
        super.onDestroy();
    }
}
