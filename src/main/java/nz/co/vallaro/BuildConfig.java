package nz.co.vallaro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.yum.pizzahutau";
    public static final String BUILD_TYPE = "prod";
    public static final String FLAVOR = "Australia";
    public static final int VERSION_CODE = 46;
    public static final String VERSION_NAME = "2.0";
    public static final String TEMPORARY_URL = "";
    public static final boolean CRASHLYTICS_ENABLE = true;
}
