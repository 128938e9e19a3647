/*
 * Carries an optional message text and an optional template identifier.
 */
package fortuna.vegas.android.banner

data class ActionShowMessage(
    var showMessage: String?,
    var templateId: String?
)
