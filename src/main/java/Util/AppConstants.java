/*
 * Collects app-wide constants: request codes, intent extra keys, preference keys and names, device
 * platform keys and event names. Log reads the package-private LOG_TAG and IS_DEBUGGABLE to decide
 * whether and how to write debug output.
 */
package Util;

public class AppConstants {
    /**
     * Log.debug uses this as the tag for every debug message.
     */
    static final String LOG_TAG = "AppConstants";
    public static final int RC_SIGN_IN = 9001;
    public static final int REQUEST_AUTHORIZATION = 555;
    public static final String KEY = "key";
    /**
     * When true, Log.debug writes to the Android log; set it to false to silence every Log.debug
     * call.
     */
    static final boolean IS_DEBUGGABLE = true;
    public static final int PERMISSIONS_REQUEST_FOR_GOOGLE = 222;

    public final static String TAG_DATA = "DATA";
    public final static String TAG_IS_IN_FLOW = "IS_IN_FLOW";
    public final static String TAG_PROFILE_ID = "PROFILE_ID";
    public final static String TAG_IS_FROM_ONBOARDING = "IS_FROM_ONBOARDING";

    public final static String SHARE_PREF_NAME = "foodmapapp";
    public final static String DIR_ROOT = "AwsFileManager";

    /**
     * NONE and NULL are literal strings, not Java null, so they can be compared against text
     * values.
     */
    public final static String NONE="None";
    public final static String NULL="null";

    public final static String KEY_IS_FIRST_TIME="key_isFirstTime";
    public final static String KEY_DEVICE_UDID="key_device_UDID";
    public final static String KEY_IS_EVELINA_USER="key_isEvelinaUser";
    public final static String DEVICE_PLATFORM="DevicePlatform";
    public final static String DEVICE_PLATFORM_VALUE="android";
    public final static String DEVICE_UDID="DeviceUDID";

    public final static String EVENT_SIGN_IN="SIGNIN";
    public final static String EVENT_SIGN_OUT="SIGNOUT";
    public final static String EVENT_SIGN_UP="SIGNUP";

    public final static String EVENT_FIRST_TIME="APPFIRSTOPEN";

    /**
     * The private constructor keeps this class from being instantiated.
     */
    private AppConstants() {

    }
}
