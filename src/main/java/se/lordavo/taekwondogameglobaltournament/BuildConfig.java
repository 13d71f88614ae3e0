package se.lordavo.taekwondogameglobaltournament;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "se.lordavo.taekwondogameglobaltournament";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.1.5";
  public static final int VERSION_CODE = 41;
}
