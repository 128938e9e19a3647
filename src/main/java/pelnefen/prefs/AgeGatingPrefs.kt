/*
 * Persists one boolean flag in the private "user_prefs" SharedPreferences file, which isAgeGating
 * reads and setAgeGating writes.
 */
package pelnefen.prefs

import android.content.Context
import android.content.SharedPreferences

internal object AgeGatingPrefs {

    private const val PREFS_KEY = "user_prefs"
    private const val KEY_AGE_GATING = "age_gating"

    fun isAgeGating(context: Context): Boolean {
        val prefs: SharedPreferences = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)

        // The flag reads as true until setAgeGating has stored a value.
        return prefs.getBoolean(KEY_AGE_GATING, true)
    }

    fun setAgeGating(context: Context, ageGating: Boolean) {
        val prefs: SharedPreferences = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)
        // apply writes to disk in the background, but later reads through SharedPreferences see
        // the new value at once.
        prefs.edit().putBoolean(KEY_AGE_GATING, ageGating).apply()
    }
}
