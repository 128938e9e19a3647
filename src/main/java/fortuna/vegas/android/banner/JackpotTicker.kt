/*
 * Only amount and step are var, so only they can change after construction.
 */
package fortuna.vegas.android.banner

data class JackpotTicker(
        val code: String, val provider: String, var amount: Double, var step: Double
)
