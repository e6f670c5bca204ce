// Stand-in for the Google Mobile Ads library (no registry serves it); it serves no ads.
package com.google.android.gms.internal.ads;

/** A flag of the library with its default value; x0 (record display cutouts) is on. */
public final class ko2<T> {
    public static final ko2<Boolean> x0 = new ko2<>(true);
    final T defaultValue;

    private ko2(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
