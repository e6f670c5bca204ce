/*
 * Checks ad-related behavior with Robolectric. The more-apps screen must show an up arrow and send
 * each card to its market details link. The main screen's exit dialog must render a native ad
 * handed in through AdLoader.handOver and hide the fields the ad leaves empty. On a bare activity,
 * the test expects short-edges cutout mode after ll().a; after the first insets pass it expects
 * the text from q.g().i().e() to equal that cutout's rects and the mode to be never.
 */
package com.lantalio.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.internal.q;
import com.google.android.gms.internal.ads.ll;
import com.lantalio.ringtonemaker.activity.MoreAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AdsTest extends AppTest {
    /**
     * Card i pairs with package i; the loop runs over cards, so a card added without its package
     * fails with an index error.
     */
    @Test
    public void moreAppCardsOpenTheirStorePages() {
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        int[] cards = {R.id.appCardView1, R.id.appCardView2, R.id.appCardView4, R.id.appCardView5, R.id.appCardView_lifehacks};
        String[] packages = {"com.example.mathgame", "com.love.messages.sms", "com.example.finding.picture",
                "com.apple.hero", "com.example.life.hacks"};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            assertEquals("market://details?id=" + packages[i], nextStarted().getDataString());
        }
    }

    @Test
    public void exitDialogShowsAHandedInNativeAd() {
        grant(STORAGE);
        Activity activity = launchMain();
        // The ad has only a headline, so the body is expected invisible and the icon gone.
        UnifiedNativeAd ad = new UnifiedNativeAd();
        ad.headline = "Try it";
        // handOver gives the ad only to the loader that last called loadAd, so this must follow
        // launchMain.
        AdLoader.handOver(ad);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Try it", ((TextView) dialog.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ad_body).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ad_app_icon).getVisibility());
    }

    private static void applyCutout(Activity activity, Rect left, Rect right) {
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), left, null, right, null)).build());
    }

    @Test
    public void recordsCutoutRectsOnceAndResetsTheMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ll().a(activity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        applyCutout(activity, new Rect(0, 0, 100, 80), new Rect(980, 0, 1080, 80));
        // Each rect appears as left,top,right,bottom, left rect then right rect, with a bar
        // between them.
        assertEquals("0,0,100,80|980,0,1080,80", q.g().i().e());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // Other rects on a second pass must leave the text unchanged.
        applyCutout(activity, new Rect(0, 0, 50, 50), null);
        assertEquals("0,0,100,80|980,0,1080,80", q.g().i().e());
    }
}
