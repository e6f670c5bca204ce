package com.lantalio.ringtonemaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lantalio.ringtonemaker.activity.RingtoneSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.PhoneProvider;

/** The start: launches the main screen as a new user meets it and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void start() {
        PhoneProvider.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RingtoneSelectActivity activity = Robolectric.buildActivity(RingtoneSelectActivity.class).setup().get();
        String screen = screen(activity.getWindow().getDecorView());
        System.out.println("---- " + activity.getTitle() + " ----\n" + screen);
        assertTrue(screen.contains("[Allow]"));
    }

    /** The visible texts, one a line, buttons in brackets, once the main looper's work is done. */
    static String screen(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        String screen = view instanceof Button ? "[" + text + "]\n" : text.length() > 0 ? text + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            screen += screen(((ViewGroup) view).getChildAt(i));
        }
        return screen;
    }
}
