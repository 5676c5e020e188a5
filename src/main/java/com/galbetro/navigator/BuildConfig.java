package com.galbetro.navigator;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.galbetro.navigator.uwis";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "uwis";
  public static final int VERSION_CODE = 295000;
  public static final String VERSION_NAME = "4.0.0-uwis";
}
