/*
 * Keeps user settings, login data and timestamps in one private SharedPreferences file, with each
 * value under a fixed string key behind a typed getter and setter. Every write ends in apply(),
 * either directly or through the KTX edit block, which applies by default. The stored value
 * changes in memory at once and reaches disk asynchronously. Reads supply defaults when nothing is
 * stored: false for flags, -1 for timestamps, an empty string for string values, and the market's
 * default locale key for the language. No call order is required, but hasCredentials stays false
 * until both a username and a password have been written.
 */
package fortuna.vegas.android.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import fortuna.vegas.android.banner.getDefault
import fortuna.vegas.android.utils.locale.LocaleProvider

class UserDataStore(
    private val context: Context,
    private val marketConfig: LocaleProvider
) {
    /**
     * Opened once per instance. Every accessor below reads and writes this one file, so instances
     * built with the same context see the same values.
     */
    private val sharedPref: SharedPreferences = context.getSharedPreferences("user_data_prefs", Context.MODE_PRIVATE)

    fun setLogins(logins: Set<String>?) {
        // A null set removes the key, after which getLogins returns an empty sorted set.
        sharedPref.edit().putStringSet("logins", logins).apply()
    }

    fun setFirebaseToken(token: String) {
        sharedPref.edit {
            putString("firebase_token", token)
        }
    }

    /**
     * Returns an empty string until a token has been stored.
     */
    fun getFirebaseToken(): String {
        return getStringPref("firebase_token")
    }

    fun setFingerprintEnabled(enable: Boolean) {
        sharedPref.edit {
            putBoolean("fingerprint_key", enable)
        }
    }

    fun setSportSwitchEnabled(enable: Boolean) {
        sharedPref.edit {
            putBoolean("sport_switch_key", enable)
        }
    }

    fun setBalanceHidden(hidden: Boolean) {
        sharedPref.edit {
            putBoolean("hide_balance", hidden)
        }
    }

    /**
     * Returns -1 when no date has been stored yet.
     */
    fun getGooglePlayBannerDate() = sharedPref.getLong("google_play_banner_date", -1)

    fun setGooglePlayBannerDate(date: Long) {
        sharedPref.edit()
            .putLong("google_play_banner_date", date)
            .apply()
    }

    /**
     * With nothing stored, the default is 1000·60·10 = 600000, which is ten minutes if read as
     * milliseconds.
     */
    fun getJackpotUpdatePeriod() = sharedPref.getLong("jackpot_update_period", 1000L * 60L * 10L)

    fun setJackpotUpdatePeriod(period: Long) {
        sharedPref.edit()
            .putLong("jackpot_update_period", period)
            .apply()
    }

    fun putStringPref(KEY_NAME: String, value: String) {
        sharedPref.edit { putString(KEY_NAME, value) }
    }

    /**
     * A missing key falls back to the empty string, so callers never get null, and an empty stored
     * value looks the same as an absent one.
     */
    fun getStringPref(KEY_NAME: String): String {
        return sharedPref.getString(KEY_NAME, "") ?: ""
    }

    fun setNotificationEnabled(enable: Boolean) {
        sharedPref.edit {
            putBoolean("notification_key", enable)
        }
    }

    fun setKeepLoggedIn(enable: Boolean) {
        sharedPref.edit {
            putBoolean("fkeep_me_loged_in_key", enable)
        }
    }

    fun isFingerprintEnabled() = sharedPref.getBoolean("fingerprint_key", false)

    fun isSportSwitchEnabled() = sharedPref.getBoolean("sport_switch_key", false)

    fun isBalanceHidden() = sharedPref.getBoolean("hide_balance", false)

    fun isNotificationEnabled() = sharedPref.getBoolean("notification_key", false)

    fun isKeepLoggedIn() = sharedPref.getBoolean("fkeep_me_loged_in_key", false)

    fun isLoggedPrefs() = sharedPref.getBoolean("logged_prefs", false)

    /**
     * Needs both the username stored under username_prefs, written through putStringPref, and the
     * password to be non-empty. The empty fallback in getStringPref makes a missing key count as
     * absent.
     */
    fun hasCredentials(): Boolean {
        return getStringPref("username_prefs").length > 0 && getStringPref("vegasPassword").length > 0
    }

    /**
     * Both values go into one editor, so they are applied together. A null value removes its key,
     * which hasCredentials then reads as no password.
     */
    fun saveCredentials(pass: String?, keyPass: String?) {
        sharedPref.edit()
            .putString("vegasPassword", pass)
            .putString("vegasKeyvegasPassword", keyPass)
            .apply()
    }

    fun setLoginToken(loginToken: String) = this.putStringPref("login_token", loginToken)

    fun setLastUsedUsername(lastUsedUsername: String) {
        sharedPref.edit {
            putString("last_used_login_username", lastUsedUsername)
        }
    }

    /**
     * When no language is stored, the default key is taken from marketConfig on every call.
     * setLanguage(null) removes the key and brings that default back.
     */
    fun getLanguage(): String? =
        sharedPref.getString("language_key", marketConfig.getLocales().getDefault().key)

    fun setLanguage(key: String?) {
        sharedPref.edit().putString("language_key", key).apply()
    }


    /**
     * Returns -1 when no dialog time has been recorded.
     */
    fun getLastDialogShownTime() =
        sharedPref.getLong(LAST_TIME_DIALOG_SHOWN_KEY, -1)

    fun setLastDialogShownTime(millis: Long) {
        sharedPref.edit().putLong(LAST_TIME_DIALOG_SHOWN_KEY, millis).apply()
    }

    fun getLoginToken() = this.getStringPref("login_token")

    fun getLastUsedUsername() = this.getStringPref("last_used_login_username")

    fun setLoggedPrefs(logged: Boolean) {
        sharedPref.edit {
            putBoolean("logged_prefs", logged)
        }
    }

    companion object {
        private const val LAST_TIME_DIALOG_SHOWN_KEY = "last_time_dialog_shown"
    }


    fun setTranslationsTimestamp(millis: Long) {
        sharedPref.edit().putLong("translations_timestamp", millis).apply()
    }

    /**
     * Returns -1 until a translations timestamp has been saved.
     */
    fun getTranslationsTimestamp() = sharedPref.getLong("translations_timestamp", -1L)

    /**
     * Yields an empty string when absent, while getVegasKeyPassword yields null, so callers must
     * check the two differently.
     */
    fun getVegasPassword(): String? = sharedPref.getString("vegasPassword", "")

    fun getVegasKeyPassword() = sharedPref.getString("vegasKeyvegasPassword", null)

    // A sorted copy: the dates (yyyy-MM-dd) end with the latest, and adding to it leaves the
    // stored set untouched until setLogins.
    fun getLogins(): MutableSet<String>? = sharedPref.getStringSet("logins", emptySet<String>())?.toSortedSet()

    fun getUsernamePrefs(): String {
        return getStringPref("username_prefs")
    }

}
