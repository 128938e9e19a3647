/*
 * Hosts a child back stack in R.id.layout_container for one navigation root. It first shows either
 * the fragment resolved from a deeplink argument or the root screen for an item id, and the
 * restored flag stops this from repeating. Back, refresh and pop requests are passed to the child
 * manager or the current child. A listener registered between onStart and onStop keeps the host's
 * back flag and drawer in step.
 */
package fortuna.vegas.android.navigation

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.presentation.main.DrawerHost
import fortuna.vegas.android.presentation.main.MainCallbacks
import fortuna.vegas.android.presentation.main.RefreshListener

class NavigationFragment: Fragment() {

    private var restored = false

    fun popBackStack() {
        // Popping after state is saved throws IllegalStateException, so the call is skipped then;
        // a null name with the inclusive flag clears every entry back to the first screen shown.
        if (!childFragmentManager.isStateSaved && hasBackStack()) {
            childFragmentManager.executePendingTransactions()
            childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    fun dispatchBack(): Boolean {
        val fragment = childFragmentManager.findFragmentById(R.id.layout_container)
        // True means the current child consumed back through NavigationListener; false leaves the
        // caller to handle it.
        return if (fragment != null && fragment is NavigationListener) {
            fragment.onNavigate()
            true
        } else {
            false
        }
    }

    fun canGoBackInChildren(): Boolean {
        var result = false
        for (fragment in childFragmentManager.fragments) {
            if (fragment.isAdded && fragment.isResumed) {
                if (fragment is BaseGameFragment) {
                    if (fragment.canNavigateBack()) {
                        result = true
                        break
                    }
                }
            }
        }
        return result
    }

    fun refresh() {
        val fragment = childFragmentManager.findFragmentById(R.id.layout_container)
        if (fragment != null) {
            if (fragment is RefreshListener) {
                fragment.onRefresh()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Defaults to false on a fresh create, so applyDeeplink below shows the initial screen;
        // after recreation the saved true keeps the restored child stack as it is.
        restored = savedInstanceState?.getBoolean(BUNDLE_IS_RESTORED, false) ?: false
        applyDeeplink()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_base, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        restored = false
    }

    override fun onResume() {
        super.onResume()
        // Once showFragment has set the flag, this second call does nothing; a link that resolved
        // to null leaves the flag false, so each resume resolves the link again.
        applyDeeplink()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(BUNDLE_IS_RESTORED, restored)
    }

    override fun onStart() {
        super.onStart()
        childFragmentManager.addOnBackStackChangedListener(backStackListener)
        // Called once by hand so the host reflects any changes made while the listener was
        // removed.
        backStackListener.onBackStackChanged()
    }

    override fun onStop() {
        super.onStop()
        childFragmentManager.removeOnBackStackChangedListener(backStackListener)
    }

    fun hasBackStack(): Boolean {
        childFragmentManager.executePendingTransactions()
        return childFragmentManager.backStackEntryCount > 0
    }

    fun goBack(): Boolean {
        var result = false
        try {
            if (!childFragmentManager.isStateSaved) {
                childFragmentManager.executePendingTransactions()
                // Returns false when the stack is empty; exceptions are logged and also reported
                // as false.
                result = childFragmentManager.popBackStackImmediate()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("GO_BACK_ERROR_FETCHED -> message= ${e.message}; localized_message= ${e.localizedMessage}")
        }
        return result
    }

    fun showFragment(
        fragment: Fragment
    ) {
        childFragmentManager.executePendingTransactions()
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.layout_container, fragment)
        // The first screen is never put on the back stack, so it stays as the root: the first call
        // adds no entry, and the second leaves one.
        if (childFragmentManager.findFragmentById(R.id.layout_container) != null) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
        restored = true
    }

    private val backStackListener = object : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            (activity as? NavigationHostCallbacks)?.setBackStackNotEmpty(
                childFragmentManager.backStackEntryCount > 0
            )
            (activity as? DrawerHost)?.closeDrawer()
            val currentFragment = childFragmentManager.findFragmentById(R.id.layout_container)
            // Screens that implement MainCallbacks keep the drawer locked shut; every other screen
            // unlocks it.
            if (currentFragment != null && currentFragment is MainCallbacks) {
                (activity as? DrawerHost)?.lockDrawerClosed()
            } else {
                (activity as? DrawerHost)?.unlockDrawer()
            }
        }
    }

    private fun applyDeeplink() {
        if (!restored) {
            val deeplink: String = arguments!!.getString(BUNDLE_DEEPLINK) ?: ""
            if (deeplink.isNotEmpty()) {
                DeepLinkRouter.resolveFragment(Uri.parse(deeplink))?.let {
                    // Arguments go to the target only when they hold more than the deeplink key,
                    // e.g. {deeplink, gameId}; the whole bundle is shared, deeplink key included.
                    if ((arguments?.keySet()?.size ?: 1) > 1) {
                        it.arguments = arguments
                    }
                    showFragment(it)
                }
            } else {
                // With no deeplink the root id decides; it defaults to 0, which fragmentForNavItem
                // maps to home.
                showFragment(
                    DeepLinkRouter.fragmentForNavItem(
                        arguments!!.getInt(
                            ARG_ROOT_ID, 0
                        )
                    )
                )
            }
        }
    }

    companion object {
        private const val BUNDLE_DEEPLINK = "deeplink"
        private const val BUNDLE_IS_RESTORED = "bundleIsRestored"
        private const val ARG_ROOT_ID = "rootId"

        fun withRootId(rootId: Int): NavigationFragment {
            val bundle = Bundle(1).apply {
                putInt(ARG_ROOT_ID, rootId)
            }
            return NavigationFragment().apply {
                arguments = bundle
            }
        }

        /**
         * The bundle should carry the deeplink string plus any extra arguments for the resolved
         * screen.
         */
        fun withBundle(bundle: Bundle): NavigationFragment {
            return NavigationFragment().apply {
                arguments = bundle
            }
        }
    }
}
