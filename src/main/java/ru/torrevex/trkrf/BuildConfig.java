package ru.torrevex.trkrf;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.torrevex.trkrfrec";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "4.6";
  @Deprecated
  public static final String PACKAGE_NAME = "ru.torrevex.trkrfrec";
}
