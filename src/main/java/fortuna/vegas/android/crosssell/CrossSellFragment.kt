/*
 * Shows a screen that offers the separate sports app and starts its download. Everything is set up
 * in onViewCreated, because each helper reaches widgets through requireView(). That method clears
 * the host's navigation, wires the click handlers and fills the texts from TranslationManager. The
 * back icon calls goBackChild() and the instructions link opens SportInstallationFragment as a
 * child. The download button picks a package identifier and passes it to startDownload, which
 * shows an UpdateDialog whose listener dismisses it.
 */
package fortuna.vegas.android.crosssell

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.update.dialog.UpdateDialog
import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.showToastMessage
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.android.ext.android.inject

class CrossSellFragment : BaseGameFragment() {

    companion object {
        /**
         * Attaches an empty Bundle so arguments is non-null for code that reads it. The return
         * type is the base class, so callers only see a BaseGameFragment.
         */
        fun newInstance(): BaseGameFragment {
            val fragment = CrossSellFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Both dependencies are resolved lazily by Koin the first time they are read, here on the
     * first download tap.
     */
    private val marketConfig: LocaleProvider by inject()
    private val configurationRepo: ConfigurationRepo by inject()

    /**
     * Must run after onCreateView has returned a view, since requireView() throws while no view
     * exists.
     */
    private fun setupClickListeners() {

        requireView().findViewById<ImageView>(R.id.backButton).setOnClickListener {
            goBackChild()
        }

        requireView().findViewById<TextView>(R.id.installationInstructions).setOnClickListener {
            // A new SportInstallationFragment instance is created on every tap.
            showChildFragment(SportInstallationFragment())
        }

        requireView().findViewById<FrameLayout>(R.id.downloadButton).setOnClickListener {
            // The fixed package name is used only when marketConfig.isAvailable() is true and the
            // Google Play rules exist with updateSportApp true. Null rules fall back to the
            // configured sportsbook APK.
            val apk = if (marketConfig.isAvailable() && configurationRepo.getGooglePlayRules()?.updateSportApp == true) {
                "eu.feg.sb.cp"
            } else {
                configurationRepo.getSportsbookApk()
            }
            startDownload(apk)
        }
    }

    private fun bindTexts() {
        // Only the header goes through Html.fromHtml, so markup in that translation is rendered.
        // The other three keys are shown as plain text.
        requireView().findViewById<TextView>(R.id.header).text = Html.fromHtml(TranslationManager.translate("cross.sell.header"))
        requireView().findViewById<Button>(R.id.button).text = TranslationManager.translate("cross.sell.button")
        requireView().findViewById<TextView>(R.id.description).text = TranslationManager.translate("cross.sell.description")
        requireView().findViewById<TextView>(R.id.installationInstructions).text = TranslationManager.translate("cross.sell.instructions")
    }

    private fun showMessage(message: String) {
        parentFragmentManager.showToastMessage(message)
    }

    /**
     * The dialog dismisses itself when it finishes. On failure it also shows the translated
     * "update.error" toast through the parent fragment manager. A close is ignored.
     */
    private fun startDownload(apk: String) {
        // The dialog gets the translated "cross.sell.download.message" text and the chosen apk.
        // The listener is assigned before show() so no callback is missed.
        val dialog = UpdateDialog.newInstance(TranslationManager.translate("cross.sell.download.message"), false, apk, false)
        dialog.listener = object : UpdateDialog.UpdateDialogListener {
            override fun onInstallLaunched() {
                dialog.dismiss()
            }

            override fun onDownloadFailed() {
                dialog.dismiss()
                showMessage(TranslationManager.translate("update.error"))
            }

            override fun onClose(isMandatory: Boolean) {}
        }
        // The dialog is shown on the parent fragment manager with an empty tag.
        dialog.show(parentFragmentManager, "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_cross_selling, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? NavigationHostCallbacks)?.clearNavigation()
        setupClickListeners()
        bindTexts()
    }
}
