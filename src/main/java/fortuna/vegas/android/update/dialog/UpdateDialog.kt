/*
 * Shows an app-update prompt as a non-cancelable, full-width dialog whose message, URL, mandatory
 * flag and app type come from the arguments that newInstance builds. Pressing Update either opens
 * the store link or downloads the APK. It opens the store only when the locale provider reports
 * availability and the Google Play rule for this app type allows it. A download hands the URL to
 * the shared DownloadState and enqueues a DownloadWorker. The dialog then follows
 * DownloadState.events to draw progress, report failure to the listener, or start the package
 * installer on success.
 */
package fortuna.vegas.android.update.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.navigation.DeepLinkRouter
import fortuna.vegas.android.utils.download.DownloadEvent
import fortuna.vegas.android.utils.download.DownloadState
import fortuna.vegas.android.utils.download.DownloadWorker
import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.File

class UpdateDialog : DialogFragment(), KoinComponent {

    /**
     * Set by the host; while null, close, failure and install notifications are silently dropped.
     */
    var listener: UpdateDialogListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_update, container, false)
    }

    /**
     * Resolved lazily through Koin on first use, so a Koin definition for LocaleProvider has to
     * exist before Update is pressed.
     */
    private val marketConfig: LocaleProvider by inject()

    private val configRepository: ConfigurationRepo by inject()

    override fun onStart() {
        super.onStart()
        // Applied in onStart, once the dialog window exists, so the dialog spans the screen width
        // while its height follows the content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        requireView().findViewById<Button>(R.id.btnUpdate).setOnClickListener {
            // The vegas flag picks which Google Play rule applies. When the rules are absent, the
            // `== true` check yields false, so the APK download path is taken.
            if (arguments?.getBoolean("is_vegas_app") == true) {
                chooseUpdateAction(configRepository.getGooglePlayRules()?.updateApp == true)
            } else {
                chooseUpdateAction(configRepository.getGooglePlayRules()?.updateSportApp == true)
            }
        }

        requireView().findViewById<Button>(R.id.btnClose).setOnClickListener {
            // Missing arguments count as non-mandatory, and the host decides what a mandatory
            // close means.
            listener?.onClose(arguments?.getBoolean("is_Mandatory") ?: false)
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.message).text = arguments?.getString("message")

        bindTexts()

        // The events outlive the dialog: an earlier download's result must not reach this one.
        DownloadState.events.value = null
        // Tied to viewLifecycleOwner, so events stop arriving once the dialog's view is destroyed.
        DownloadState.events.observe(
            viewLifecycleOwner,
            Observer<DownloadEvent?> { event ->
                if(event is DownloadEvent.InProgress) {
                    // The progress label is built from the string resource template, the
                    // translated downloading text and the integer progress value. The same value
                    // also drives the bar.
                    requireView().findViewById<TextView>(R.id.progress).text = String.format(
                        resources.getString(R.string.download_progress),
                        TranslationManager.translate("cross.sell.downloading"),
                        event.progress
                    )
                    requireView().findViewById<ProgressBar>(R.id.progressBar).progress = event.progress
                }
                else if (event is DownloadEvent.Failure) {
                    listener?.onDownloadFailed()
                }
                else if(event is DownloadEvent.Success) {
                    launchInstaller(event.file)
                }
            })
    }

    private fun bindTexts() {
        requireView().findViewById<Button>(R.id.btnUpdate).text = TranslationManager.translate("update")
        requireView().findViewById<Button>(R.id.btnClose).text = TranslationManager.translate("gdpr.close")
        requireView().findViewById<TextView>(R.id.title).text = TranslationManager.translate("update.title")
    }

    // Opens the store link when allowed, otherwise downloads the APK directly.
    private fun chooseUpdateAction(shouldOpenUrl: Boolean) {
        // Example: with the provider available but the rule flag false, this falls through to
        // startDownload.
        if(marketConfig.isAvailable() && shouldOpenUrl) {
            openUrl()
        }
        else {
            startDownload()
        }
    }

    private fun openUrl() {
        DeepLinkRouter.openStore(context, arguments?.getString("url").orEmpty())
    }

    private fun startDownload() {
        // Hiding the button container removes Update and Close while the download runs, and the
        // progress views take their place.
        requireView().findViewById<ConstraintLayout>(R.id.buttonContainer).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.progress).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // This is set before the request is enqueued because the request itself carries no input
        // data.
        DownloadState.url = arguments?.getString("url")

        val downloadWorkRequest = OneTimeWorkRequest.Builder(DownloadWorker::class.java).build()
        WorkManager
            .getInstance(context!!)
            .enqueue(downloadWorkRequest)
    }

    private fun launchInstaller(apkFile: File) {
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val apkUri = FileProvider.getUriForFile(context!!, "fortuna.vegas.android.cp.provider", apkFile)
            intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                .setDataAndType(apkUri, "application/vnd.android.package-archive")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        else {
            // Before N, a plain file URI opened with ACTION_VIEW is enough for the installer.
            intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        context!!.startActivity(intent)
        // This runs right after startActivity returns, not after installation finishes.
        listener?.onInstallLaunched()
    }

    companion object UpdateDialogFactory {
        /**
         * The argument keys here must match the ones read in onViewCreated, openUrl and
         * startDownload. Disabling cancel means back presses and outside touches do not dismiss
         * the dialog.
         */
        fun newInstance(message: String,
                        isMandatory: Boolean,
                        url: String,
                        isVegasApp: Boolean): UpdateDialog {
            val args = Bundle()
            args.putString("message", message)
            args.putBoolean("is_Mandatory", isMandatory)
            args.putString("url", url)
            args.putBoolean("is_vegas_app", isVegasApp)
            val fragment = UpdateDialog()
            fragment.isCancelable = false
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Hosts implement this to react to closing, to a started installer, or to a failed download.
     */
    interface UpdateDialogListener {
        fun onClose(isMandatory: Boolean)
        fun onInstallLaunched()
        fun onDownloadFailed()
    }
}
