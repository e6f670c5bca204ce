/*
 * Seven public ints that get their values in the static block rather than in their declarations,
 * so they are not compile-time constants and are read from this class when used.
 */
package com.google.android.gms.ads.u;

/**
 * Seven consecutive constant values, s1 through s7, fixed once when the class is initialized.
 */
public final class a {
  static {
    s1 = 2131755169;
    s2 = 2131755170;
    s3 = 2131755171;
    s4 = 2131755172;
    s5 = 2131755173;
    s6 = 2131755174;
    s7 = 2131755175;
  }

  public static final int s1;

  public static final int s2;

  public static final int s3;

  public static final int s4;

  public static final int s5;

  public static final int s6;

  public static final int s7;

}
