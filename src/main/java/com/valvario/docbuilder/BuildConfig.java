package com.valvario.docbuilder;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valvario.docbuilder";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Mobi";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.0.6";
  public static final boolean IS_DEBUG = false;
  public static final String HOST = "https://m.docs.example/";
}
