// Stand-in for the Google Mobile Ads library (no registry serves it); it serves no ads.
package com.google.android.gms.internal.ads;

/** The library's settings: here only the stored display cutout rects, kept in memory. */
public class qk {
    private String cutoutRects;

    public String e() {
        return cutoutRects;
    }

    public void b(String cutoutRects) {
        this.cutoutRects = cutoutRects;
    }
}
