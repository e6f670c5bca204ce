// Stand-in for the Google Mobile Ads library (no registry serves it); it serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Loads native ads. Loads never fill; only handOver, a test's own call, delivers one. */
public class AdLoader {
    private static AdLoader waiting;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Only records this loader for handOver; the library's loadAd requests an ad instead.
     */
    public void loadAd(AdRequest request) {
        waiting = this;
    }

    /** Delivers the ad to the loader that asked last. */
    public static void handOver(UnifiedNativeAd ad) {
        if (waiting != null && waiting.listener != null) {
            waiting.listener.onUnifiedNativeAdLoaded(ad);
        }
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Drops the listener; the library keeps it for ad events.
         */
        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
