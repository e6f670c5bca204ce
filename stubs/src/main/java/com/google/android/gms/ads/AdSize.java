// Stand-in for the Google Mobile Ads library (no registry serves it); it serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The adaptive banner size for a width in dp. */
    public static AdSize a(Context context, int width) {
        // The width is ignored, unlike the library.
        return new AdSize();
    }
}
