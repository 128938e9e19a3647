/*
 * Shows install instructions for the sports app and a second download button. The cross-sell
 * screen opens it as a child. In onViewCreated it tells the host to unlock navigation and mark the
 * back stack as non-empty. It then wires the button and binds the translated texts, including the
 * host's screen title. The download choice and the UpdateDialog handling repeat the cross-sell
 * screen's logic, so a change to one should be mirrored in the other.
 */
package fortuna.vegas.android.crosssell

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.presentation.main.MainCallbacks
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.update.dialog.UpdateDialog
import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.showToastMessage
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.android.ext.android.inject

class SportInstallationFragment : BaseGameFragment(), MainCallbacks {

    private val marketConfig: LocaleProvider by inject()
    private val configurationRepo: ConfigurationRepo by inject()

    /**
     * Only the download button gets a handler here. Back navigation is left to the host, which is
     * told the back stack is not empty.
     */
    private fun setupClickListeners() {
        requireView().findViewById<FrameLayout>(R.id.downloadButton).setOnClickListener {
            // Same rule as the cross-sell screen. The fixed package is used only when
            // marketConfig.isAvailable() is true and updateSportApp is true. Null rules fall back to
            // getSportsbookApk().
            val apk = if (marketConfig.isAvailable() && configurationRepo.getGooglePlayRules()?.updateSportApp == true) {
                "eu.feg.sb.cp"
            } else {
                configurationRepo.getSportsbookApk()
            }
            startDownload(apk)
        }
    }

    /**
     * The title is sent to the activity through a safe cast. If the host is not a
     * NavigationHostCallbacks, the title stays unchanged while the view texts are still set.
     */
    private fun bindTexts() {
        (activity as? NavigationHostCallbacks)?.setScreenTitle(TranslationManager.translate("instructions.title"))
        requireView().findViewById<TextView>(R.id.instructionsHeader).text = TranslationManager.translate("instructions.header")
        // Only the instructions body is parsed as HTML. The header, button, versions and footer
        // use the raw translations.
        requireView().findViewById<TextView>(R.id.instructionsText).text = Html.fromHtml(TranslationManager.translate("instructions.text"))
        requireView().findViewById<Button>(R.id.button).text = TranslationManager.translate("instructions.button")
        requireView().findViewById<TextView>(R.id.recommendedVersions).text = TranslationManager.translate("instructions.versions")
        requireView().findViewById<TextView>(R.id.footer).text = TranslationManager.translate("instructions.footer")
    }

    private fun showMessage(message: String) {
        parentFragmentManager.showToastMessage(message)
    }

    /**
     * The flow matches the cross-sell screen. A launched install dismisses the dialog, a failed
     * download dismisses it and toasts "update.error", and a close does nothing.
     */
    private fun startDownload(apk: String) {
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
        // The dialog uses the parent fragment manager with an empty tag, so repeated taps can
        // stack several dialogs.
        dialog.show(parentFragmentManager, "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the inflated layout to the
        // container.
        return inflater.inflate(R.layout.fragment_sport_installation, container, false)
    }

    /**
     * The host is updated before the views are wired, and all steps need the view that
     * onCreateView just created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? NavigationHostCallbacks)?.onNavigationUnlocked()
        (activity as? NavigationHostCallbacks)?.setBackStackNotEmpty(true)
        setupClickListeners()
        bindTexts()
    }

}
