/*
 * Two parallel groups of settings, third-party and playtech, each with an on/off flag, a URL and a
 * step interval in milliseconds.
 */
package fortuna.vegas.android.banner

data class JackpotTickersConfig(
        val thirdPartyActivated: Boolean,
        val thirdPartyUrl: String,
        val thirdPartyStepSpeedMilli: Long,
        val thirdPartyStepValues: Map<String, Double>,
        // playtech
        val playtechActivated: Boolean,
        val playtechUrl: String,
        val playtechStepSpeedMilli: Long
)
