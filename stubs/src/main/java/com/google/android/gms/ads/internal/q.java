// Stand-in for the Google Mobile Ads library (no registry serves it); it serves no ads.
package com.google.android.gms.ads.internal;

import com.google.android.gms.internal.ads.qk;

/** The library's services; only the settings store is stood in for. */
public final class q {
    private static final q INSTANCE = new q();
    private final qk settings = new qk();

    public static q g() {
        return INSTANCE;
    }

    public qk i() {
        return settings;
    }
}
