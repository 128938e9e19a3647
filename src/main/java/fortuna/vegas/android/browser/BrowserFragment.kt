/*
 * Opens a url outside the app with an ACTION_VIEW intent and then removes this fragment from the
 * parent back stack. newInstance stores the url in the arguments bundle, onCreateView reads it
 * back into browserUrl, and onViewCreated launches the intent and pops.
 */
package fortuna.vegas.android.browser

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R

class BrowserFragment : BaseGameFragment() {

    private var browserUrl: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.arguments?.let {
            // The key must match the one newInstance writes; if arguments are missing, browserUrl
            // stays null.
            this.browserUrl = it.getString("browser_url")
        }
        return inflater.inflate(R.layout.fragment_browser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Opens only once the view exists, and a null url skips the launch. popBackStack on the
        // parent manager runs in both cases.
        this.browserUrl?.let {
            this.openUrl(it)
        }
        this.parentFragmentManager.popBackStack()
    }

    private fun openUrl(url: String) {
        val uri = Uri.parse(url)
        // Fall back to http when the url carries no http(s) scheme
        val browserUri = if (url.startsWith("http://") || url.startsWith("https://")) uri else Uri.parse("http://$url")
        this.startActivity(Intent(Intent.ACTION_VIEW, browserUri))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object BrowserFragmentFactory {

        /**
         * A null url is accepted; the fragment then pops itself without launching anything.
         */
        fun newInstance(browserUrl: String?): Fragment {
            val args = Bundle()
            args.putString("browser_url", browserUrl)

            val fragment = BrowserFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
