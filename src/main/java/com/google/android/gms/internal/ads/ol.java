/*
 * Forwards every insets dispatch to the static ll.recordCutout with the activity captured at
 * construction, and returns that call's result as the insets.
 */
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;

/** Hands the window's insets to ll, which records the display cutout once. */
final class ol implements View.OnApplyWindowInsetsListener {
  private final Activity activity;

  ol(ll owner, Activity activity) {
    this.activity = activity;
  }

  @Override
  public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    return ll.recordCutout(activity, view, insets);
  }
}
