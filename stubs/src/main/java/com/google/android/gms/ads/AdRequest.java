// Stand-in for the Google Mobile Ads library (no registry serves it); it serves no ads.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /** Adds a test device id. */
        public Builder b(String deviceId) {
            // Ignores the id; the library records it.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
