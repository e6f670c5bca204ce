/*
 * Shows cards that each open another app's store listing, with an adaptive banner ad in the
 * layout. onCreate inflates the layout, adds the banner to its container and loads it, then
 * registers the activity as the click listener of every card. onClick maps the tapped card to a
 * package name and passes it to openAppStore. The banner's a(), b() and c() are called on destroy,
 * pause and resume.
 */
package com.lantalio.ringtonemaker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lantalio.ringtonemaker.R;

public class MoreAppActivity extends AppCompatActivity implements View.OnClickListener {

    private CardView pictureAppCard,smsAppCard, mathAppCard,heroAppCard,lifeHacksAppCard;
    private AdView bannerView;

    private FrameLayout adContainer;

    /**
     * Tries a market: URI first. If no activity can handle it, the ActivityNotFoundException leads
     * to the web store page URL for the same package.
     */
    private void openAppStore(String packageName) {
        try {
            // Thử mở trong Google Play Store
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Nếu không có Google Play Store, mở trong trình duyệt
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
    /**
     * Turns the width in pixels into dp for the banner; for example 720 px at density 2.0 gives
     * 360.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.a(this, adWidth);
    }
    /**
     * Sets the adaptive size before loadAd. Must be called only after bannerView has been created
     * and added in onCreate.
     */
    private void loadBannerAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.b("B3EEABB8EE11C2BE770B684D95219ECB");
        adRequestBuilder.b("DAE80BDD45DE00EE16408AECC657B38C");
        AdRequest adRequest = adRequestBuilder.build();
        AdSize adSize = createAdSize();
        bannerView.setAdSize(adSize);
        bannerView.loadAd(adRequest);
    }
    /**
     * Compares the clicked view by identity with the five card fields. Any other view returns
     * without opening anything.
     */
    @Override
    public void onClick(View view) {
        String packageName;

        if (view == smsAppCard) {
            packageName = "com.love.messages.sms";
        } else if (view == pictureAppCard) {
            packageName = "com.example.finding.picture";
        }else if (view == heroAppCard) {
            packageName = "com.apple.hero";
        }else if (view == mathAppCard) {
            packageName = "com.example.mathgame";
        }else if (view == lifeHacksAppCard) {
            packageName = "com.example.life.hacks";
        } else {
            return;
        }

        openAppStore(packageName);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        setTitle("More App");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The banner is attached to ad_view_container before loadBannerAd sizes and loads it.
        adContainer = findViewById(R.id.ad_view_container);
// Khởi tạo và cài đặt quảng cáo và thêm vào
        bannerView = new AdView(this);
        bannerView.setAdUnitId(getString(R.string.banner_home_footer));
        adContainer.addView(bannerView);
        loadBannerAd();

        // Each id must exist in activity_more_app, or the setOnClickListener calls below throw a
        // NullPointerException on the missing card.
        mathAppCard = findViewById(R.id.appCardView1);
        smsAppCard = findViewById(R.id.appCardView2);
        pictureAppCard = findViewById(R.id.appCardView4);
        heroAppCard = findViewById(R.id.appCardView5);
        lifeHacksAppCard = findViewById(R.id.appCardView_lifehacks);

        smsAppCard.setOnClickListener(this);
        pictureAppCard.setOnClickListener(this);
        heroAppCard.setOnClickListener(this);
        mathAppCard.setOnClickListener(this);
        lifeHacksAppCard.setOnClickListener(this);
    }
    @Override
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.a();
        }
        super.onDestroy();
    }
    /**
     * Skipped when bannerView is null; onResume and onDestroy are guarded the same way.
     */
    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.b();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.c();
        }
    }
}
