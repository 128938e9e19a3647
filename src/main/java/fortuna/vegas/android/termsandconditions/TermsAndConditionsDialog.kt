/*
 * Shows the terms and conditions in a transparent dialog. The web view loads the URL passed in the
 * arguments. Close only dismisses the dialog. Accept sends the version to ClientService in an IO
 * coroutine: success notifies the TermsAndConditionsListener and dismisses, while failure only
 * dismisses. Callers build the dialog with newInstance, which stores the URL and version and wires
 * up the listener, and onDestroy cancels the coroutine scope.
 */
package fortuna.vegas.android.termsandconditions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.handleResult
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.android.synthetic.main.terms_and_conditions_dialog.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get

class TermsAndConditionsDialog : DialogFragment() {

    companion object Factory {
        /**
         * Either argument may be null: a null URL leaves the web view empty, and a null version is
         * passed unchanged to the accept request.
         */
        fun newInstance(url: String?, version: String?, listener: TermsAndConditionsListener) : TermsAndConditionsDialog {
            val dialog = TermsAndConditionsDialog()
            // The listener is not kept in arguments. A fragment listener is also the target
            // fragment, which the fragment manager keeps, so a dialog the system recreates gets it
            // back in onCreateView.
            dialog.listener = listener
            (listener as? Fragment)?.let { dialog.setTargetFragment(it, 0) }
            // These keys must match the ones read in onCreateView, and the arguments bundle
            // survives recreation, unlike the listener field.
            dialog.arguments =
                Bundle().apply {
                    this.putString("tc_url_param", url)
                    this.putString("tc_version_param", version)
                }

            return dialog
        }
    }

    /**
     * It must be set, by newInstance or from the target fragment, before an accept request
     * succeeds, because reading it while unset throws.
     */
    lateinit var listener: TermsAndConditionsListener

    /**
     * It is resolved from Koin on first use, so the lookup only happens when Accept is tapped.
     */
    private val clientService by lazy { get<ClientService>() }
    /**
     * This scope has its own Job and is not tied to the view lifecycle, so launched work keeps
     * running on IO until onDestroy cancels it.
     */
    private val coroutineScope = CoroutineScope(Job() + Dispatchers.IO)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.terms_and_conditions_dialog, container, false)
        (targetFragment as? TermsAndConditionsListener)?.let { listener = it }

        // The screen is logged on every view creation, including after the dialog is recreated.
        AnalyticsLogger.logScreen(activity, "terms")

        // Clears the window's default background so that only the inflated layout is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view.webview.setBackgroundColor(Color.TRANSPARENT)

        val url = arguments?.getString("tc_url_param")
        if (url != null) {
            view.webview.loadUrl(url)
        }

        val version = arguments?.getString("tc_version_param")

        // closes the dialog
        view.btnClose.setOnClickListener {
            dismiss()
        }

        view.btnAccept.setOnClickListener {
            // Each tap launches its own request, so repeated taps before dismissal send the
            // acceptance again.
            coroutineScope.launch {
                clientService.acceptTermsAndConditions(version)
                    .handleResult (
                        onSuccess = {
                            listener.onAccepted()
                            withContext(Dispatchers.Main) {
                                // Switch back to the main thread for dismiss(), since the request ran on
                                // IO.
                                dismiss()
                            }
                        },
                        onError = {
                            withContext(Dispatchers.Main) {
                                // On error, dismiss() runs as on success, but onAccepted is never
                                // called.
                                dismiss()
                            }
                        }
                    )
            }
        }

        bindButtonTexts(view)

        return view
    }

    /** A request still running when the dialog goes calls neither the listener nor dismiss(). */
    override fun onDestroy() {
        super.onDestroy()
        coroutineScope.cancel()
    }

    /**
     * Button labels come from TranslationManager keys, not from layout strings.
     */
    private fun bindButtonTexts(view: View) {
        view.btnClose.text = TranslationManager.translate("terms.close")
        view.btnAccept.text = TranslationManager.translate("terms.accept")
    }
}
