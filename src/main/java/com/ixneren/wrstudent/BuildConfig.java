package com.ixneren.wrstudent;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixneren.wrstudent";
  public static final String BUILD_TYPE = "studentrelease";
  public static final String FLAVOR = "ol";
  public static final int VERSION_CODE = 92;
  public static final String VERSION_NAME = "1.3";
}
