// Stand-in for the Google Mobile Ads library (no registry serves it); it serves no ads.
package com.google.android.gms.ads;

/** Ad events; the stand-in never fires them. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad was closed. */
    public void a() {
    }

    /** The ad was loaded. */
    public void d() {
    }
}
