/*
 * Declares eight callbacks, one taking an int error code and another a b.
 */
package com.google.android.gms.ads.x;

public interface d {
  void b(int errorCode);

  void A();

  void Z();

  void c0();

  void d0();

  void h0();

  void a(b rewardData);

  void y();
}
