package jp.fenroto.evenhead.toto;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.fenroto.evenhead.toto";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.72.00";
  public static final int VERSION_CODE = 17200;
  // Field from build type: release
  public static final long BUILD_TIME = 1731488555130L;
}
