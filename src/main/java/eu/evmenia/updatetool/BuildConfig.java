package eu.evmenia.updatetool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /** Whether the build type is debug or not. */
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  /** The application Id, i.e, what is used in the {@code applicationId} in the manifest. */
  public static final String APPLICATION_ID = "eu.evmenia.updatetool";
  /** The build type. */
  public static final String BUILD_TYPE = "release";
  /** The version code. */
  public static final long VERSION_CODE = 27L;
  /** The version name. */
  public static final String VERSION_NAME = "1.1";
}
