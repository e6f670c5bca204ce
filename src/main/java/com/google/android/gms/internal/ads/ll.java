package com.google.android.gms.internal.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.Locale;

import javax.annotation.ParametersAreNonnullByDefault;

/** Activity window support for {@link android.view.WindowInsets} API. */
@TargetApi(28)
@ParametersAreNonnullByDefault
public final class ll extends ml {
  @Override
  public final void a(Activity activity) {
    // The window is touched only when the ko2.x0 flag is on, no cutout string has been stored yet,
    // and the activity is not in multi-window mode.
    if (xj2
            .e()
            .a(ko2.x0)
            .booleanValue()
        && com.google.android.gms.ads.internal.q.g().i().e() == null
        && !activity.isInMultiWindowMode()) {
      // Short-edges mode is set before the listener is installed. recordCutout switches the window
      // back to NEVER once the insets have been handled.
      setShortEdgesMode(/* enabled= */ true, activity);

      activity
          .getWindow()
          .getDecorView()
          .setOnApplyWindowInsetsListener(new ol(this, activity));
    }
  }

  /**
   * Stores the display cutout rects as "left,top,right,bottom" joined by "|" if none are stored
   * yet, then resets the cutout mode and applies the insets to the view.
   */
  static WindowInsets recordCutout(Activity activity, View view, WindowInsets insets) {
    // Rects are recorded at most once. When there is no cutout, an empty string is stored instead.
    if (com.google.android.gms.ads.internal.q.g().i().e() == null) {
      DisplayCutout displayCutout = insets.getDisplayCutout();
      String cutoutRects = "";
      if (displayCutout != null) {
        qk settings = com.google.android.gms.ads.internal.q.g().i();
        for (Rect rect : displayCutout.getBoundingRects()) {
          // Locale.US keeps the digits ASCII whatever the default locale is. For example, a rect
          // of (0,0,1080,80) becomes "0,0,1080,80".
          String rectString = String.format(
              Locale.US, "%d,%d,%d,%d", rect.left, rect.top, rect.right, rect.bottom);
          // The separator goes only between entries, so two rects give "0,0,100,80|980,0,1080,80"
          // with no leading or trailing "|".
          if (!TextUtils.isEmpty(cutoutRects)) {
            cutoutRects += "|";
          }
          cutoutRects += rectString;
        }
        settings.b(cutoutRects);
      } else {
        com.google.android.gms.ads.internal.q.g().i().b("");
      }
    }
    // The mode is reset even when nothing was stored in this call.
    setShortEdgesMode(/* enabled= */ false, activity);
    // Passing the insets to the view's own handler keeps normal inset handling.
    return view.onApplyWindowInsets(insets);
  }

  /**
   * setAttributes is called only when the mode actually changes, so repeated calls with the same
   * flag have no effect.
   */
  private static void setShortEdgesMode(boolean enabled, Activity activity) {
    Window window = activity.getWindow();
    WindowManager.LayoutParams attributes = window.getAttributes();
    int currentMode = attributes.layoutInDisplayCutoutMode;
    int desiredMode = enabled
        ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
    if (desiredMode != currentMode) {
      attributes.layoutInDisplayCutoutMode = desiredMode;
      window.setAttributes(attributes);
    }
  }
}
