/*
 * Locking keeps the drawer shut against swipes; unlocking restores normal opening.
 */
package fortuna.vegas.android.presentation.main

/**
 * The activity's side menu, as NavigationFragment drives it on each change of a tab's stack.
 */
interface DrawerHost {
    fun lockDrawerClosed()

    fun closeDrawer()

    fun unlockDrawer()
}
