/*
 * Keeps the install's registration in one private SharedPreferences file. Setters write with
 * apply, and getters read with an empty-string default, so a missing value reads as "" rather than
 * null. hasUserInfo and the sign key are built on those getters, and getDeviceId creates its id on
 * first use. The folder methods read a static application Context, so init must run before
 * getDownloadDir is called.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.util.UUID;

/**
 * The install's state: the registration that UserInfoLoader stores, the device id, the network
 * and the folders that files are saved to.
 */
public class AppUtil {
    private static final String PREFS = "user_info";

    /**
     * Holds the application context rather than an Activity, so keeping it in a static field holds
     * no screen in memory; it stays null until init runs.
     */
    private static Context appContext;

    /** Called by App, so that the folders can be named without a Context. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; that case, like a missing
        // service, counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True once a uid is stored, so the install registers only once. */
    public static boolean hasUserInfo(Context context) {
        return !getUid(context).isEmpty();
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean("logged_in", loggedIn).apply();
    }

    public static void setUid(Context context, String uid) {
        prefs(context).edit().putString("uid", uid).apply();
    }

    public static void setAccessKey(Context context, String accessKey) {
        prefs(context).edit().putString("access_key", accessKey).apply();
    }

    public static void setAccessToken(Context context, String accessToken) {
        prefs(context).edit().putString("access_token", accessToken).apply();
    }

    public static String getUid(Context context) {
        return prefs(context).getString("uid", "");
    }

    public static String getAccessToken(Context context) {
        return prefs(context).getString("access_token", "");
    }

    /** The access key that the backend gave at registration: requests are signed with it. */
    public static String getSignKey(Context context) {
        return prefs(context).getString("access_key", "");
    }

    /** A random id made on first use and kept for this install. */
    public static String getDeviceId(Context context) {
        // On the first call the stored id is empty, so a UUID is generated and saved, and later
        // calls return that same value. apply writes to disk in the background, but the in-memory
        // preferences already hold the id for the next read.
        String id = prefs(context).getString("device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** The public Documents folder, where .txt downloads go below API 28. */
    public static String getDefaultStoragePath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/";
    }

    /** The app's external Download folder: the one the saved-files screen lists. */
    public static String getDownloadDir() {
        // Uses the context that init stored, so callers need no argument. The path ends in a
        // slash, so a file name can be appended directly.
        return appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
    }
}
