/*
 * Immutable holder of flags and thresholds; every field is val, so changing a setting requires a
 * new instance or copy().
 */
package fortuna.vegas.android.banner

data class GooglePlayRules(
        val updateApp: Boolean,
        val updateSportApp: Boolean,
        val sportAppPackage: String,
        val rateApp: Boolean,
        val rateAppAfterLogins: Int,
        val rateAppRepeatAfterDays: Int,
        val geoLocationEnabled: Boolean,
        val footer: Boolean,
        val isAgegatingEnabled: Boolean
)
