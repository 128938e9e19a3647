/*
 * Hosts a single NavigationFragment built from the incoming intent's deep link and lets it drive
 * navigation through the Navigator and NavigationHostCallbacks overrides. onCreate inflates the
 * layout and passes the intent data to openDeepLink, which stores the fragment in
 * deepLinkFragment. Child screens, the system back press and the toolbar back button all go
 * through that field. The fragment controls toolbar visibility, title and the back icon through
 * the callbacks.
 */
package fortuna.vegas.android.presentation.container

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.navigation.Navigator
import fortuna.vegas.android.navigation.NavigationFragment
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.utils.client.SessionManager
import kotlinx.android.synthetic.main.activity_container.*
import org.koin.android.ext.android.inject

class ContainerActivity : AppCompatActivity(), Navigator, NavigationHostCallbacks {

    /**
     * Null until a deep link opens; calls made through it are then skipped, so back falls through
     * to the default handling.
     */
    private var deepLinkFragment: NavigationFragment? = null
    private val profileService: SessionManager by inject()

    private fun openDeepLink(uri: Uri?) {
        // Prepare arguments for opening fragment
        val bundle = intent.extras ?: Bundle()
        bundle.putString("deeplink", uri.toString())

        if (uri != null) {
            deepLinkFragment = NavigationFragment.withBundle(bundle).apply {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, this)
                    .commit()
            }
        } else {
            finish()
        }
    }

    private fun handleIncomingIntent() {
        // If intent is fired from deeplink, then open fragment
        if (intent.data != null) {
            openDeepLink(intent.data)
        }
    }

    /**
     * True shows a left arrow, false a close icon, both on the same back button.
     */
    override fun setBackStackNotEmpty(isEnabled: Boolean) {
        if (isEnabled) {
            backButton.setBackgroundResource(R.drawable.ic_arrow_left)
        } else {
            backButton.setBackgroundResource(R.drawable.ic_close)
        }
    }

    override fun setNavigationEnabled(show: Boolean) {
    }

    override fun resetNavigation() {
    }

    override fun onNavigationLocked() {
    }

    override fun onNavigationUnlocked() {
        toolbar.visibility = View.VISIBLE
    }

    override fun clearNavigation() {
        toolbar.visibility = View.GONE
    }

    override fun setScreenTitle(title: String?) {
        toolbarTitle.text = title
    }

    override fun canNavigateBack(): Boolean = false

    override fun showChildFragment(fragment: Fragment) {
        // Does nothing when no deep link fragment exists.
        deepLinkFragment?.showFragment(fragment)
    }

    override fun goBackChild(): Boolean {
        // Call main onBackPressed method
        onBackPressed()
        // Always reports the back as handled, whatever onBackPressed did.
        return true
    }

    /**
     * The fragment is asked first for a child step, and if that reports true nothing more happens.
     * Otherwise goBack is tried, and only when that isn't true, or there is no fragment, the
     * activity's default back runs.
     */
    override fun onBackPressed() {
        // Delegate back navigation to the deeplink fragment first
        if (deepLinkFragment?.canGoBackInChildren() != true) {
            if (deepLinkFragment?.goBack() != true) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        handleIncomingIntent()

        backButton.setOnClickListener {
            onBackPressed()
        }
    }
}
