/*
 * Immutable record of one media-store row as getAudioFiles fills it. id and path are the _ID and
 * DATA columns as text, type is the chosen label, and isInternal marks the internal volume.
 */
package app.ringtone.core.model;

/** A sound of the media store. */
public class AudioItem {
    public final String id;
    public final String path;
    public final String title;
    public final String artist;
    public final String type;
    public final boolean isInternal;

    public AudioItem(String id, String path, String title, String artist, String type, boolean isInternal) {
        this.id = id;
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.type = type;
        this.isInternal = isInternal;
    }
}
