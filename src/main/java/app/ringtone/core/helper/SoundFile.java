/*
 * Loads a sound and writes a time range of it as a new file of the same format. open() dispatches
 * on the lowercased extension. An m4a file becomes a Movie, while the other types are read whole
 * and indexed into frames as {offset, length} pairs with one secondsPerFrame. getDuration and cut
 * branch on whether movie is set. cut copies whole frames only, so a range widens outward to frame
 * edges.
 */
package app.ringtone.core.helper;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A sound file of one of the picker's types. wav, mp3, amr and aac (ADTS) are read as a list of
 * frames and cut at frame boundaries; m4a is cut by the MP4 library.
 */
public class SoundFile {
    private static final Map<String, String> MIME_TYPES = Map.of("wav", "audio/wav", "mp3", "audio/mpeg",
            "m4a", "audio/mp4", "amr", "audio/amr", "aac", "audio/aac");
    /**
     * Indexed by the 4-bit bitrate field, in kbps; entries exist for 0 to 14 only, so mp3Frame
     * rejects 15.
     */
    private static final int[] MP3_BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MP3_RATES = {44100, 48000, 32000};
    /**
     * Indexes 13 to 15 have no entry, and aacFrame rejects them.
     */
    private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    // Speech bytes after the frame's header byte, by frame type; 15 is a frame without speech.
    private static final int[] AMR_NB_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};
    private static final int[] AMR_WB_SIZES = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0};

    private final String extension;
    private byte[] data;
    /** Written before the frames: the wav header up to its samples, or the amr magic. */
    private byte[] header = new byte[0];
    /**
     * Frames are kept in file order without overlap, since readFrames moves past each frame it
     * accepts.
     */
    private final List<int[]> frames = new ArrayList<>();
    /**
     * Fixed for wav and amr; for mp3 and aac each parsed header overwrites it, so the last one
     * read decides the value.
     */
    private double secondsPerFrame;
    private Movie movie;

    private SoundFile(String extension) {
        this.extension = extension;
    }

    /** Reads the file; throws IOException when it can't be read or isn't of a known type. */
    public static SoundFile open(File file) throws IOException {
        String name = file.getName();
        // Without a dot, lastIndexOf gives -1, the whole name becomes the extension, and the
        // switch rejects it.
        SoundFile sound = new SoundFile(name.substring(name.lastIndexOf('.') + 1));
        String type = sound.extension.toLowerCase(Locale.US);
        if (type.equals("m4a")) {
            try {
                sound.movie = MovieCreator.build(file.getPath());
            } catch (RuntimeException e) {
                throw new IOException(e);
            }
            if (sound.movie.getTracks().isEmpty()) {
                throw new IOException(name);
            }
            return sound;
        }
        sound.data = Files.readAllBytes(file.toPath());
        switch (type) {
            case "wav":
                sound.readWav();
                break;
            case "amr":
                // The magic's length, 9 or 6 bytes, later picks the wideband or narrowband size
                // table in readFrames.
                sound.header = ascii(sound.data, 0, "#!AMR-WB\n") ? Arrays.copyOf(sound.data, 9)
                        : ascii(sound.data, 0, "#!AMR\n") ? Arrays.copyOf(sound.data, 6) : null;
                if (sound.header == null) {
                    throw new IOException(name);
                }
                sound.secondsPerFrame = 0.02;
                sound.readFrames(type, sound.header.length);
                break;
            case "mp3":
                // An ID3v2 tag is skipped: its size is kept in 4 bytes of 7 bits each.
                int start = ascii(sound.data, 0, "ID3") && sound.data.length > 10 ? 10
                        + ((sound.data[6] & 0x7f) << 21 | (sound.data[7] & 0x7f) << 14
                        | (sound.data[8] & 0x7f) << 7 | sound.data[9] & 0x7f) : 0;
                // Example: size bytes 00 00 02 01 give 257, so the scan starts at byte 267.
                sound.readFrames(type, start);
                break;
            case "aac":
                sound.readFrames(type, 0);
                break;
            default:
                throw new IOException(name);
        }
        // Because of this check, later code may rely on at least one frame and on secondsPerFrame
        // being set.
        if (sound.frames.isEmpty()) {
            throw new IOException(name);
        }
        return sound;
    }

    public String getExtension() {
        return extension;
    }

    public String getMimeType() {
        return MIME_TYPES.get(extension.toLowerCase(Locale.US));
    }

    /** The length in seconds. */
    public double getDuration() {
        if (movie != null) {
            Track track = movie.getTracks().get(0);
            return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
        }
        return frames.size() * secondsPerFrame;
    }

    /** Writes the frames from start to end (seconds) to a new file of the same format. */
    public void cut(File out, double start, double end) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(out)) {
            if (movie != null) {
                Movie cut = new Movie();
                for (Track track : movie.getTracks()) {
                    long[] durations = track.getSampleDurations();
                    double timescale = track.getTrackMetaData().getTimescale();
                    // from counts the samples starting before start, and to counts those starting
                    // before end. With 1024-unit samples at timescale 44100, start 1.0 gives from
                    // 44, because sample 43 starts at 0.9985 s.
                    int from = 0, to = 0;
                    long time = 0;
                    for (int i = 0; i < durations.length; i++) {
                        if (time / timescale < start) {
                            from = i + 1;
                        }
                        if (time / timescale < end) {
                            to = i + 1;
                        }
                        time += durations[i];
                    }
                    cut.addTrack(new ClippedTrack(track, from, to));
                }
                new DefaultMp4Builder().build(cut).writeContainer(stream.getChannel());
                return;
            }
            // At 0.02 s per frame, start 1.5 and end 3.01 give first 75 and last 151, so frames 75
            // to 150 are written.
            int first = (int) (start / secondsPerFrame);
            int last = Math.min(frames.size(), (int) Math.ceil(end / secondsPerFrame));
            int length = 0;
            for (int i = first; i < last; i++) {
                length += frames.get(i)[1];
            }
            // Cloned so that patching the sizes leaves the stored header intact for later cuts.
            byte[] head = header.clone();
            if (extension.equalsIgnoreCase("wav")) {
                ByteBuffer sizes = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                // A 44-byte header with 88200 sample bytes gets RIFF size 88236 and data size
                // 88200; the data size sits in the header's last 4 bytes.
                sizes.putInt(4, head.length - 8 + length);
                sizes.putInt(head.length - 4, length);
            }
            // mp3 and aac have no header, so an ID3 tag and any skipped bytes are not copied.
            stream.write(head);
            for (int i = first; i < last; i++) {
                stream.write(data, frames.get(i)[0], frames.get(i)[1]);
            }
        }
    }

    /** Reads the RIFF chunks; the samples are taken in frames of 20 ms. */
    private void readWav() throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length < 12 || !ascii(data, 0, "RIFF") || !ascii(data, 8, "WAVE")) {
            throw new IOException("Not a WAV file");
        }
        int byteRate = 0, blockAlign = 0;
        for (int pos = 12; pos + 8 <= data.length; ) {
            int size = buffer.getInt(pos + 4);
            if (ascii(data, pos, "fmt ") && pos + 22 <= data.length) {
                byteRate = buffer.getInt(pos + 16);
                blockAlign = buffer.getShort(pos + 20);
            } else if (ascii(data, pos, "data") && blockAlign > 0 && byteRate >= blockAlign) {
                // A data chunk counts only after a fmt chunk with a usable blockAlign. The header
                // keeps every byte before the samples, other chunks included.
                header = Arrays.copyOf(data, pos + 8);
                // A negative size, or one running past the file's end, is cut back to the end of
                // the file.
                int end = size < 0 ? data.length : (int) Math.min(data.length, (long) pos + 8 + size);
                // A frame is the whole number of blocks worth about 20 ms, at least one block. For
                // example, 176400 bytes/s in 4-byte blocks gives 882 blocks, which is 3528 bytes
                // or 0.02 s.
                int frameBytes = blockAlign * Math.max(1, byteRate / blockAlign / 50);
                secondsPerFrame = (double) frameBytes / byteRate;
                for (int offset = pos + 8; offset < end; offset += frameBytes) {
                    frames.add(new int[]{offset, Math.min(frameBytes, end - offset)});
                }
                return;
            }
            pos += 8 + size + (size & 1);
            // Any other chunk with a negative size ends the walk, and the method throws below.
            if (size < 0) {
                break;
            }
        }
        throw new IOException("No samples");
    }

    /** Collects the frames from start on, skipping bytes where no frame begins. */
    private void readFrames(String type, int start) {
        for (int pos = start; pos < data.length; ) {
            // An AMR frame is its header byte plus the bytes for the type held in bits 3 to 6. For
            // example, header byte 0x3C gives type 7 and a 32-byte frame.
            int length = type.equals("amr") ? 1 + (header.length == 6 ? AMR_NB_SIZES : AMR_WB_SIZES)[(data[pos] >> 3) & 15]
                    : type.equals("mp3") ? mp3Frame(pos) : aacFrame(pos);
            // When no frame starts here, or the frame would overrun the data, the scan slides on
            // by one byte.
            if (length > 0 && pos + length <= data.length) {
                frames.add(new int[]{pos, length});
                pos += length;
            } else {
                pos++;
            }
        }
    }

    /** The length of the MPEG layer III frame at pos, or 0; sets the frame's duration. */
    private int mp3Frame(int pos) {
        if (pos + 4 > data.length || (data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xe6) != 0xe2) {
            return 0;
        }
        int version = (data[pos + 1] >> 3) & 3; // 3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5
        int bitrate = (data[pos + 2] >> 4) & 15;
        int rate = (data[pos + 2] >> 2) & 3;
        // Version 1, rate 3 and bitrate 15 have no table entry, and bitrate 0 gives no size, so
        // all of them are refused.
        if (version == 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
            return 0;
        }
        int sampleRate = MP3_RATES[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        int samples = version == 3 ? 1152 : 576;
        secondsPerFrame = (double) samples / sampleRate;
        int kbps = (version == 3 ? MP3_BITRATES_V1 : MP3_BITRATES_V2)[bitrate];
        // MPEG 1 at 128 kbps and 44100 Hz gives 144 × 128000 / 44100 = 417 bytes, or 418 with the
        // padding bit.
        return samples / 8 * kbps * 1000 / sampleRate + ((data[pos + 2] >> 1) & 1);
    }

    /** The length of the ADTS frame at pos, or 0; sets the frame's duration. */
    private int aacFrame(int pos) {
        if (pos + 7 > data.length || (data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xf6) != 0xf0) {
            return 0;
        }
        int rate = (data[pos + 2] >> 2) & 15;
        if (rate >= AAC_RATES.length) {
            return 0;
        }
        secondsPerFrame = 1024.0 / AAC_RATES[rate];
        // The 13-bit length, header included, spans bytes 3 to 5: 0x00 0x2E 0x20 give 369.
        return (data[pos + 3] & 3) << 11 | (data[pos + 4] & 0xff) << 3 | (data[pos + 5] & 0xff) >> 5;
    }

    private static boolean ascii(byte[] data, int pos, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        return data.length >= pos + bytes.length && Arrays.equals(Arrays.copyOfRange(data, pos, pos + bytes.length), bytes);
    }
}
