// Stand-in for the Google Mobile Ads library (no registry serves it); it serves no ads.
package com.google.android.gms.ads.x;

/** Reward data handed to d.a. */
public class b {
}
