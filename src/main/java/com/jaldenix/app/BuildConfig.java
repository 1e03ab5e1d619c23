package com.jaldenix.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String AI_API_KEY = "YOUR_AI_API_KEY";
  public static final String AI_BASE_URL = "http://127.0.0.1:8787";
  public static final String APPLICATION_ID = "com.jaldenix.app";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
}
