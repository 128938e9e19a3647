/*
 * Shows a game page in a WebView and steers its in-page navigation. The URL given to newInstance
 * under the key Uri is loaded when the view is created, and its back_url query parameter is kept.
 * PageClient then checks each link: native-navigation links ask AuthorizedViewModel for a new URL
 * and load the result, while closepage=1 or reaching the back URL calls goBackChild. Any other
 * link loads in the same view. SSL errors raise a translated dialog whose two buttons both cancel
 * the request.
 */
package fortuna.vegas.android.webview

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.android.synthetic.main.fragment_webview.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class WebViewFragment : BaseGameFragment() {

    private val viewModel: AuthorizedViewModel by viewModel()
    /**
     * Stays empty until parseBackUrl finds a back_url, so until then only an empty url matches it.
     */
    private var backUrl: String = ""

    companion object FACTORY {
        fun newInstance(url: String): BaseGameFragment = WebViewFragment().apply {
            arguments = Bundle().apply {
                putString("Uri", url)
            }
        }
    }

    /**
     * A null URL leaves backUrl unchanged, while a URL without back_url resets it to empty.
     */
    private fun parseBackUrl(url: String?) {
        url?.let {
            backUrl = Uri.parse(it).getQueryParameter("back_url") ?: ""
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = false
            useWideViewPort = true
            setSupportZoom(true)
            builtInZoomControls = false
            // No cache is used, so every load fetches the page from the network.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        webView.setPadding(0, 0, 0, 0)
        // An initial scale of 1 percent with a wide viewport opens the page at its smallest
        // allowed zoom.
        webView.setInitialScale(1)

        // loadUrl only starts the load, and the client below is attached in the same main-thread
        // pass, before the page can follow any link.
        arguments?.let {
            it.getString("Uri")?.let { uri ->
                webView.loadUrl(uri)
                parseBackUrl(uri)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        webView.webViewClient = PageClient()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class PageClient : WebViewClient() {

        override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
        ) {
            // Texts come from TranslationManager keys. Each listener keeps the SslErrorHandler so
            // it can be answered after this callback has returned.
            with(TranslationManager) {
                val builder = AlertDialog.Builder(this@WebViewFragment.context)
                builder.setMessage(getTranslation("ssl.error"))
                builder.setPositiveButton(getTranslation("ssl.continue"), ProceedClickListener(handler))
                builder.setNegativeButton(getTranslation("ssl.cancel"), CancelClickListener(handler))
                val dialog = builder.create()
                dialog.show()
            }
        }

        /**
         * Returning true stops the WebView from loading the url itself, because this method loads
         * it or starts a fetch instead. Returning false, from closePage, lets the WebView go on to
         * load it after goBackChild.
         */
        override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
        ): Boolean {
            val uri = if (url != null) Uri.parse(url) else null

            // Reaching the back URL closes the page instead of loading it
            return when {
                // The native-navigation checks come first, so a link carrying both
                // native-navigation=deposit and closepage=1 asks for the Deposit URL.
                hasQueryParam(uri, "native-navigation", "deposit") -> observeNavigation(view, "Deposit")
                hasQueryParam(uri, "native-navigation", "pendingwithdraw") -> observeNavigation(view, "Pending")
                hasQueryParam(uri, "closepage", "1") -> closePage()
                // A null url never equals backUrl, so it reaches loadIntoView, which loads nothing
                // but still returns true.
                backUrl != url -> loadIntoView(view, url)
                else -> closePage()
            }
        }

        private fun closePage(): Boolean {
            goBackChild()
            return false
        }

        /**
         * Requires an exact, case-sensitive match on the first value of name. Any exception is
         * logged to Crashlytics with the uri and counts as no match.
         */
        private fun hasQueryParam(uri: Uri?, name: String, value: String): Boolean {
            try {
                // getQueryParameter throws on opaque URIs such as mailto:, so those are skipped
                // and give false.
                if (uri != null && uri.isHierarchical) {
                    return uri.getQueryParameter(name) == value
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log("URL: $uri ; PARAM: $name ; VALUE: $value")
            }
            return false
        }

        /**
         * Returns true at once, and the WebView stays on the current page until ResultObserver
         * gets the fetched URL. A fetch already in progress is not restarted, so the new observer
         * receives that fetch's result.
         */
        private fun observeNavigation(webView: WebView?, url: String): Boolean {
            // One observer at a time: an earlier link's observer would load this link's page again
            viewModel.loadUrl(url).apply { removeObservers(viewLifecycleOwner) }.observe(viewLifecycleOwner, ResultObserver(webView))
            return true
        }

        /**
         * Returns true even when url or view is null, so such a link is dropped without loading
         * anything.
         */
        private fun loadIntoView(webView: WebView?, url: String?): Boolean {
            if (url != null && webView != null) {
                webView.loadUrl(url)
            }
            return true
        }

        private inner class ProceedClickListener(val handler: SslErrorHandler?) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // A page whose certificate is not trusted is never loaded: continuing cancels it too
                handler?.cancel()
                dialog.cancel()
            }
        }

        private inner class CancelClickListener(val handler: SslErrorHandler?) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                handler?.cancel()
                dialog.cancel()
            }
        }

        /**
         * Skips the null that loadUrl sets before a fetch. A Success loads its URL, and any other
         * Result closes the page through goBackChild.
         */
        private inner class ResultObserver(val webView: WebView?) : Observer<Result<String>?> {
            override fun onChanged(result: Result<String>?) {
                result?.let {
                    when (it) {
                        is Result.Success -> loadIntoView(webView, it.value)
                        else -> closePage()
                    }
                }
            }
        }
    }
}
