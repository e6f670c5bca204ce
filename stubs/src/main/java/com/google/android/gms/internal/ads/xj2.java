// Stand-in for the Google Mobile Ads library (no registry serves it); it serves no ads.
package com.google.android.gms.internal.ads;

/** Reads the library's flags; the stand-in has no remote settings, so each flag has its default. */
public final class xj2 {
    private static final xj2 INSTANCE = new xj2();

    public static xj2 e() {
        return INSTANCE;
    }

    public <T> T a(ko2<T> flag) {
        return flag.defaultValue;
    }
}
