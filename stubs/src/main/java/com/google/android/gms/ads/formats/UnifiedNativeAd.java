// Stand-in for the Google Mobile Ads library (no registry serves it); it serves no ads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/** A native ad's assets; null where the ad lacks one. */
public class UnifiedNativeAd {
    /**
     * Tests set these fields directly, whereas the library fills them from the loaded ad.
     */
    public String headline, body, callToAction, price, store, advertiser;
    public Double starRating;
    public Image icon;
    public MediaContent mediaContent;

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable a();
    }

    /** Destroy. */
    public void a() {
    }

    public String b() {
        return advertiser;
    }

    public String c() {
        return body;
    }

    public String d() {
        return callToAction;
    }

    public String e() {
        return headline;
    }

    public Image f() {
        return icon;
    }

    public MediaContent h() {
        return mediaContent;
    }

    public String i() {
        return price;
    }

    public Double j() {
        return starRating;
    }

    public String k() {
        return store;
    }
}
