/*
 * Pushes and pops fragments in the current child stack; MainActivity forwards all three calls to
 * FragmentNavigator.
 */
package fortuna.vegas.android.navigation

import androidx.fragment.app.Fragment

interface Navigator {


    fun showChildFragment(fragment: Fragment)
    fun canNavigateBack(): Boolean
    fun goBackChild(): Boolean
}
