/*
 * Holds the bonus parameters and the identifier of a dialog to display.
 */
package fortuna.vegas.android.banner

data class ActionShowDialog(
    var parameters: BonusParameters?,
    var dialogId: String
)
