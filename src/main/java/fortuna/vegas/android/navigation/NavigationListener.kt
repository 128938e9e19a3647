/*
 * A callback fired on navigation that takes no arguments and returns nothing.
 */
package fortuna.vegas.android.navigation

interface NavigationListener {
    fun onNavigate()
}
