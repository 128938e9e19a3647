/*
 * Single-method callback for reacting when the menu is closed.
 */
package fortuna.vegas.android.presentation.main

interface MenuListener {
    fun onMenuClosed()
}
