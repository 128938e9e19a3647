/*
 * Reads and writes the push package's settings as typed values in one private preferences file,
 * each under a fixed key with a fixed default. Every accessor goes through prefs, so all of them
 * share one stored state, and a write is seen by later reads in the process at once. Getters never
 * fail on a missing key: strings fall back to "" or null, the int to 0 and booleans to a
 * per-setting default, so callers tell "unset" apart only by those defaults.
 */
package ie.nordavex.extremepush.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push package's stored settings and state, in one SharedPreferences file.
 */
public class AppSettings {

    /**
     * getSharedPreferences hands back the same cached instance for a name within the process, so
     * calling it on every access does not reload the file and every method sees one shared store.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ie.nordavex.extremepush.settings", Context.MODE_PRIVATE);
    }

    /**
     * Only for string keys: reading one of the int, long or boolean keys through it would throw
     * ClassCastException.
     */
    private static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /**
     * apply updates the in-memory values at once and writes the file in the background, so a get
     * right after sees the new value, but a failed disk write is not reported.
     */
    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getAppKey(Context context) {
        return get(context, "app_key", "");
    }

    public static void setAppKey(Context context, String appKey) {
        put(context, "app_key", appKey);
    }

    public static void setSenderId(Context context, String senderId) {
        put(context, "sender_id", senderId);
    }

    public static String getNotificationIcon(Context context) {
        return get(context, "notification_icon", null);
    }

    public static String getLargeIcon(Context context) {
        return get(context, "large_icon", null);
    }

    /**
     * True exactly when a default channel name is stored; NotificationChannels.applyChannel then
     * leaves out the sound it would otherwise give a named channel.
     */
    public static boolean hasCustomChannels(Context context) {
        return getDefaultChannel(context) != null;
    }

    public static String getDefaultChannel(Context context) {
        return get(context, "default_channel", null);
    }

    public static String getPriorityChannel(Context context) {
        return get(context, "priority_channel", null);
    }

    /** A JSON object whose keys name the sounds that have their own channel. */
    public static String getSoundChannels(Context context) {
        return get(context, "sound_channels", null);
    }

    /** The Firebase token. */
    public static String getRegistrationId(Context context) {
        return get(context, "registration_id", "");
    }

    /**
     * Takes the token before the context, the reverse of the order setAppKey uses.
     */
    public static void setRegistrationId(String token, Context context) {
        put(context, "registration_id", token);
    }

    /**
     * Returns 0 until setRegisteredVersion has run once.
     */
    public static int getRegisteredVersion(Context context) {
        return prefs(context).getInt("registered_version", 0);
    }

    public static void setRegisteredVersion(Context context, int version) {
        prefs(context).edit().putInt("registered_version", version).apply();
    }

    /**
     * Token registration is on unless the file holds false; location and beacon reporting below
     * are off unless it holds true.
     */
    public static boolean isTokenRegistrationEnabled(Context context) {
        return prefs(context).getBoolean("token_registration", true);
    }

    public static boolean isLocationReportingEnabled(Context context) {
        return prefs(context).getBoolean("location_reporting", false);
    }

    public static boolean isBeaconReportingEnabled(Context context) {
        return prefs(context).getBoolean("beacon_reporting", false);
    }

    /** The push id the server gave this device; "" while it is not registered. */
    public static String getDeviceId(Context context) {
        return get(context, "device_id", "");
    }

    public static void setDeviceId(Context context, String id) {
        put(context, "device_id", id);
    }

    public static String getKey(Context context) {
        return get(context, "key", "");
    }

    public static void saveKey(Context context, String key) {
        put(context, "key", key);
    }

    /** The push server's address when it moved this device elsewhere; "" for the usual one. */
    public static String getStoredDomain(Context context) {
        return get(context, "domain", "");
    }

    public static void saveDomain(String domain, Context context) {
        put(context, "domain", domain);
    }

    /**
     * Stored as a long, so inbox_max_age must not be read through get, which reads strings.
     */
    public static void setMaxAge(long maxAge, Context context) {
        prefs(context).edit().putLong("inbox_max_age", maxAge).apply();
    }

    public static void setBaseUrl(String baseUrl, Context context) {
        put(context, "inbox_base_url", baseUrl);
    }

    public static void setCountryUuid(String uuid, Context context) {
        put(context, "country_uuid", uuid);
    }

    /**
     * null means nothing is pending, unlike the keys that fall back to "".
     */
    public static String getPendingLocations(Context context) {
        return get(context, "pending_locations", null);
    }

    public static void setPendingLocations(String locations, Context context) {
        put(context, "pending_locations", locations);
    }

    /** The last location list of the server, as it came. */
    public static String getStoredLocations(Context context) {
        return get(context, "stored_locations", null);
    }

    public static void saveStoredLocations(Context context, String locations) {
        put(context, "stored_locations", locations);
    }

    public static void saveBeaconUuids(Context context, String uuids) {
        put(context, "ibeacon_uuids", uuids);
    }

    /** The iBeacon UUIDs to watch for, upper case and comma-separated. */
    public static String getBeaconUuids(Context context) {
        return get(context, "ibeacon_uuids", "");
    }

    /**
     * Asks ActivityLifecycleTracker's single instance; the preferences file plays no part here.
     */
    public static boolean isAppInForeground(Context context) {
        return ActivityLifecycleTracker.getInstance().isInForeground();
    }

    public static boolean shouldShowForegroundNotifications(Context context) {
        // Foreground notifications are shown unless turned off; immediate processing is off unless
        // turned on.
        return prefs(context).getBoolean("foreground_notifications", true);
    }

    public static boolean isImmediateProcessingEnabled(Context context) {
        return prefs(context).getBoolean("immediate_processing", false);
    }

    public static String getLastBadge(Context context) {
        return get(context, "badge", "");
    }

    public static void saveBadge(String badge, Context context) {
        put(context, "badge", badge);
    }
}
