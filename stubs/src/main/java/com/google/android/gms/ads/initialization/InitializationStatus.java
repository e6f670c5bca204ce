// Stand-in for the Google Mobile Ads library, which no registry here serves: it serves no ads.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
