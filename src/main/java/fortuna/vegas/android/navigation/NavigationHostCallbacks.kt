/*
 * Callbacks a navigation host activity implements for back-stack, lock, title and reset changes.
 */
package fortuna.vegas.android.navigation

interface NavigationHostCallbacks {

    fun setNavigationEnabled(enabled: Boolean)
    fun resetNavigation()

    fun setBackStackNotEmpty(value: Boolean)

    fun onNavigationLocked()
    fun onNavigationUnlocked()

    fun clearNavigation()
    fun setScreenTitle(title: String?)
}
