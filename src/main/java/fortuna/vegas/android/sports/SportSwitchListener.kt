/*
 * Callbacks that SportSwitchDialog sends its host activity for checkbox toggles and confirmation.
 */
package fortuna.vegas.android.sports

interface SportSwitchListener {
    fun onSwitchConfirmed()

    fun onSwitchUnchecked()

    fun onSwitchChecked()
}
