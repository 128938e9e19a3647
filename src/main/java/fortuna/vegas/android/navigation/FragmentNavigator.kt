/*
 * Keeps one NavigationFragment per tab in fragmentManager, tagged with the tab position as a
 * string, and switches tabs by hiding and showing them. canNavigateBack, showChildFragment and
 * goBackChild act on the fragment tagged with currentTab, so navigateTo must run first, because
 * their casts throw when the lookup finds nothing.
 */
package fortuna.vegas.android.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.presentation.main.MenuListener

class FragmentNavigator(private val fragmentManager: FragmentManager, private var listenerCallback: MenuListener?) : Navigator {

    /**
     * -1 means no tab has been shown yet.
     */
    var currentTab: Int = -1
        private set

    /**
     * Requires currentTab to tag an existing NavigationFragment; the cast throws otherwise.
     */
    override fun canNavigateBack(): Boolean {
        val nestedFragment = fragmentManager.findFragmentByTag(currentTab.toString()) as NavigationFragment
        return nestedFragment.canGoBackInChildren()
    }

    fun navigateTo(position: Int) {
        listenerCallback?.onMenuClosed()
        val currFragment = fragmentManager.findFragmentByTag(currentTab.toString())
        val nextFragment = fragmentManager.findFragmentByTag(position.toString())
        // Example: with currentTab 2 and position 3, tag "2" is hidden, tag "3" is shown or a new
        // root fragment for 3 is added under that tag, and currentTab becomes 3.
        if (position != currentTab) {
            val transaction = fragmentManager.beginTransaction()
            if (currFragment != null) transaction.hide(currFragment)
            if (nextFragment != null) transaction.show(nextFragment)
            else transaction.add(R.id.fragment_container, NavigationFragment.withRootId(position), position.toString())
            transaction.commit()
            // commit() only schedules the transaction, so currentTab changes before a new tab's
            // fragment is attached.
            currentTab = position
        } else {
            // The current tab was selected again
            val currentNavigationFragment = (currFragment as NavigationFragment)
            val nextNavigationFragment = (nextFragment as NavigationFragment)
            // Both lookups found the same fragment; if it handles a back step itself, that is
            // used, otherwise its stack is popped.
            if (!currentNavigationFragment.dispatchBack()) {
                nextNavigationFragment.popBackStack()
            }
        }
    }

    override fun showChildFragment(fragment: Fragment) {
        val currentFragment = fragmentManager.findFragmentByTag(currentTab.toString()) as NavigationFragment
        currentFragment.showFragment(fragment)
        listenerCallback?.onMenuClosed()
    }

    override fun goBackChild(): Boolean {
        val currentFragment = fragmentManager.findFragmentByTag(currentTab.toString()) as NavigationFragment
        return currentFragment.goBack()
    }
}
