package com.welrador.filemanager;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.welrador.explorer.filemanager2";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 19;
  public static final String versionName = "3.1.0";
}
