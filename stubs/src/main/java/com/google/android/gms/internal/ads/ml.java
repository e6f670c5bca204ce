// Stand-in for the Google Mobile Ads library (no registry serves it); it serves no ads.
package com.google.android.gms.internal.ads;

import android.app.Activity;

/** Base of the window support for an activity that shows an ad. */
public abstract class ml {
    public abstract void a(Activity activity);
}
