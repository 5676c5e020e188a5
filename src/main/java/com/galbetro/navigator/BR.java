/*
 * Integer ids for bindable variables and properties. The bindings match setVariable and change
 * notifications against these ids, and _all (0) means a change to the whole object.
 */
package com.galbetro.navigator;

public class BR {
  public static final int _all = 0;

  public static final int bearingToTarget = 2;

  public static final int declination = 1;

  public static final int distanceToTarget = 5;

  public static final int magneticBearingToTarget = 4;

  public static final int state = 3;
}
