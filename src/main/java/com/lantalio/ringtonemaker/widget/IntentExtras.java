/*
 * Shared string constants: one intent extra key for a ringtone URI and the four sound-type labels.
 */
package com.lantalio.ringtonemaker.widget;

public class IntentExtras {
    public static final String EXTRA_RINGTONE_URI = "ringtone_uri";

    public static final String TYPE_RINGTONE = "Ringtone";
    public static final String TYPE_NOTIFICATION = "Notification";
    public static final String TYPE_ALARM = "Alarm";
    public static final String TYPE_MUSIC = "Music";
}
