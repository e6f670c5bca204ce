// Stand-in for the Google Mobile Ads library (no registry serves it); it serves no ads.
package com.google.android.gms.ads;

/** The main picture or video of a native ad. */
public interface MediaContent {
}
