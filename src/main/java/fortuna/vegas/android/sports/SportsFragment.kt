/*
 * Sports screen that, once its view is created, logs a "sports" screen view and hands a fixed web
 * address to whichever app handles ACTION_VIEW.
 */
package fortuna.vegas.android.sports

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.utils.firebase.AnalyticsLogger

class SportsFragment : BaseGameFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sports, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsLogger.logScreen(activity, "sports")
        // This runs on every view creation, so returning to this fragment or recreating it opens
        // the external page again.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://download.sportsbook.example/")))
    }

    companion object {
        /**
         * Returns the base type and attaches an empty Bundle, so callers can treat it like other
         * game fragments.
         */
        fun newInstance(): BaseGameFragment {
            val sportsFragment = SportsFragment()
            val args = Bundle()

            sportsFragment.arguments = args
            return sportsFragment
        }
    }
}
