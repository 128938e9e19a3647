package fortuna.vegas.android.ui.gdpr

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.DialogFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.utils.ConsentChoice
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The GDPR consent screen, shown like the terms dialog: the configuration's agreement page and the
 * three choices. A choice is sent through the activity's ClientRepository and closes the dialog.
 */
class ConsentDialog : DialogFragment() {

    private val viewModel by sharedViewModel<ClientRepository>()
    private val clientManager by inject<SessionManager>()
    private val dataPersistence by inject<UserDataStore>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.gdpr_dialog, container, false)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val webview = view.findViewById<WebView>(R.id.webview)
        webview.setBackgroundColor(Color.TRANSPARENT)
        // A missing page leaves the webview blank, and the choices still work.
        viewModel.getAgreementUrl()?.let { webview.loadUrl(it) }

        bindChoice(view.findViewById(R.id.btnAgree), ConsentChoice.AGREE, "gdpr.agree")
        bindChoice(view.findViewById(R.id.btnPostpone), ConsentChoice.POSTPONE, "gdpr.postpone")
        bindChoice(view.findViewById(R.id.btnDecline), ConsentChoice.DECLINE, "gdpr.decline")
        return view
    }

    private fun bindChoice(button: Button, choice: ConsentChoice, textKey: String) {
        button.text = TranslationManager.translate(textKey)
        button.setOnClickListener {
            clientManager.clientStatusLiveData.value?.let {
                viewModel.setConsent(choice, it, dataPersistence.getUsernamePrefs())
            }
            dismiss()
        }
    }
}
