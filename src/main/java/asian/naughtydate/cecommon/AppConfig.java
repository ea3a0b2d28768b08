package asian.naughtydate.cecommon;

import android.util.Log;

/**
 * Build settings of this app, and the hooks run when a user logs in or registers. scheme and host
 * point at the server this build talks to; here it is the server on this machine (default port).
 */
public class AppConfig {

    private static final String TAG = AppConfig.class.getSimpleName();

    public static String scheme = "http";
    public static String host = "localhost";
    public static String clientName = "naughtydate";
    public static String TERMS_URL = "http://localhost/terms.html";

    /** Heights in feet and inches (HeightFt) instead of centimetres; matches R.bool.is_height_cm. */
    public static boolean heightUsesFeet = false;
    /** UserDetailActivity also lists body type, ethnicity, faith, hair and eye colour. */
    public static boolean showExtendedProfile = false;
    /** The partner conditions also ask ethnicity, language, faith, hair and eye colour. */
    public static boolean showExtraProfileFields = false;

    public static void init() {
        Log.d(TAG, "server " + scheme + "://" + host + ", client " + clientName);
    }

    public static void onLogin(long userId) {
        Log.d(TAG, "login " + userId);
    }

    public static void onRegister(long userId) {
        Log.d(TAG, "registered " + userId);
    }

    /** LocalCache already keeps the id; this only marks the returning user. */
    public static void saveUserId(Long userId) {
        Log.d(TAG, "returning user " + userId);
    }
}
