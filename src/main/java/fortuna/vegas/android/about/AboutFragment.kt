/*
 * Shows the about screen: it inflates the layout, wires the privacy-policy button and fills the
 * title, the button labels and a fixed version text. Labels come from TranslationManager in
 * bindLabels, which runs once when the view is created and again each time the activity-shared
 * LanguageViewModel reports a selected language. The privacy-policy address is read from
 * ConfigurationRepo only when the button is clicked.
 */
package fortuna.vegas.android.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.presentation.main.LanguageViewModel
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.android.synthetic.main.fragment_about.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AboutFragment : BaseGameFragment() {


    /**
     * Resolved from Koin on first access, which is the first privacy-policy click, not fragment
     * creation.
     */
    private val configurationRepo: ConfigurationRepo by lazy {
        getKoin().get()
    }

    /**
     * Scoped to the host activity, so a language chosen on another screen reaches this fragment
     * through the same instance.
     */
    private val mainViewModel: LanguageViewModel by sharedViewModel()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListeners()
        bindLabels()
        // Tied to viewLifecycleOwner, so the observer is dropped with the view and bindLabels
        // never touches the views after onDestroyView.
        mainViewModel.getSelectedLanguage().observe(viewLifecycleOwner) {
            bindLabels()
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun bindClickListeners() {
        btnPrivacyPolicy.setOnClickListener{
            openUrl(configurationRepo.getPrivacyPolicyUrl())
        }
    }

    /**
     * The title is set only when the host activity implements NavigationHostCallbacks; otherwise
     * that step is skipped.
     */
    private fun bindLabels() {
        (activity as? NavigationHostCallbacks)?.setScreenTitle(
            TranslationManager.getTranslation("main.toolbar.menuabout")
        )
        btnSendLogs.text = TranslationManager.getTranslation("send.logs")
        btnPrivacyPolicy.text = TranslationManager.getTranslation("privacy.policy")
        txtVersion.text = "1.1.6"
    }

    companion object {
        fun createFragment(): Fragment{
            return AboutFragment().apply {

            }
        }
    }


}
