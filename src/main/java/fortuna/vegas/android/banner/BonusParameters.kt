/*
 * Wraps the single message string that a dialog carries as its bonus parameters.
 */
package fortuna.vegas.android.banner

data class BonusParameters(
    var message: String
)
