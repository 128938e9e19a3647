/*
 * Menu actions that MenuView forwards from its taps and switch toggles to a host.
 */
package fortuna.vegas.android.presentation.menu

interface MenuClickListener {
    fun onPasswordClicked()
    fun onLogoutClicked()
    fun onNotificationsChanged(enable: Boolean)
    fun onFingerprintChanged(enable: Boolean)
    fun onRatingClicked()
}
