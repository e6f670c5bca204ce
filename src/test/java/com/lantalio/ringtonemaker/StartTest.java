/*
 * Launches the main screen with no permission granted, flattens its whole window into text, prints
 * it under the activity title and expects an Allow button.
 */
package com.lantalio.ringtonemaker;

import static org.junit.Assert.assertTrue;

import com.lantalio.ringtonemaker.activity.RingtoneSelectActivity;

import org.junit.Test;

/** The start: launches the main screen as a new user meets it and prints what it shows. */
public class StartTest extends AppTest {
    @Test
    public void start() {
        RingtoneSelectActivity activity = launchMain();
        String screen = screen(activity.getWindow().getDecorView());
        System.out.println("---- " + activity.getTitle() + " ----\n" + screen);
        assertTrue(screen.contains("[Allow]"));
    }
}
