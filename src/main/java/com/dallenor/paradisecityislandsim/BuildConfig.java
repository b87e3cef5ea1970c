package com.dallenor.paradisecityislandsim;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dallenor.paradisecityislandsim";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 83159;
  public static final String VERSION_NAME = "2.7.0";
}
