package com.garvolia.gameday;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garvolia.gameday";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 964883894;
  public static final String VERSION_NAME = "11.0.13";
}
