/*
 * Plays a game page in a WebView and closes when the page navigates to one of the exit addresses
 * listed in its URLs. onCreate reads the start address from the url_param extra and calls
 * setupWebView, which configures the view, loads the page and collects back URLs from its query
 * string. Every later navigation is checked against that list in shouldOverrideUrlLoading. A page
 * that opens a new window gets a second WebView stacked over the first in popupView, and back
 * presses and window-close calls remove it before anything else. On destroy the view is released
 * and the session manager is asked to refresh client status.
 */
package fortuna.vegas.android.presentation.games

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.removeLastSlash
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.android.synthetic.main.activity_play_game.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class PlayGameActivity : AppCompatActivity() {

    private var popupView: WebView? = null
    private var gameUrl: String? = null
    /**
     * Holds every back and close URL found so far, including empty strings for absent parameters;
     * entries are only added, never removed.
     */
    private val backUrls = mutableListOf<String>()
    private val profileService: SessionManager by inject()
    private val handler = Handler()
    /**
     * Posted rather than called directly, so finish runs on a later pass of the main looper after
     * the current back handling returns; onDestroy removes it if still pending.
     */
    private val finishRunnable = object : Runnable {
        override fun run() {
            finish()
        }
    }

    private val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.IO)

    private fun parseBackUrls(url: String) {
        val uri = Uri.parse(url)
        // Each of the three parameter spellings adds exactly one entry, empty when the parameter
        // is absent.
        backUrls.add(uri.getQueryParameter("backurl") ?: "")
        backUrls.add(uri.getQueryParameter("back_url") ?: "")
        backUrls.add(uri.getQueryParameter("backUrl") ?: "")
    }

    private fun parseCloseUrl(url: String) {
        try {
            val uri = Uri.parse(url)
            // Runs for every navigated URL, so the list grows by one entry per navigation.
            backUrls.add(uri.getQueryParameter("closeurl") ?: "")
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().log("CloseUrl:  $url")
        }
    }

    private fun closePopup() {
        // Returns at once when no popup is open, so both a back press and the page's own close
        // call can reach it.
        if (popupView == null) {
            return
        }

        // Removes and destroys the popup, then shows the main page that openPopupWindow hid.
        webViewContainer.removeView(popupView)
        popupView?.destroy()
        webView.visibility = View.VISIBLE
        popupView = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        with(webView) {
            // Setup webview settings
            settings.run {
                javaScriptEnabled = true
                domStorageEnabled = true
                loadWithOverviewMode = false
                useWideViewPort = true
                setSupportZoom(true)
                builtInZoomControls = false
                setSupportMultipleWindows(true)
                cacheMode = WebSettings.LOAD_NO_CACHE
            }
            setPadding(0, 0, 0, 0)
            setInitialScale(1)

            layoutParams =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // Hardware layer from API 21 on, software layer below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }

            webViewClient = object : WebViewClient() {
                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // The dialog only shows a translated message; what happens to the failed load
                    // is left to the base implementation.
                    super.onReceivedSslError(view, handler, error)
                    val builder = AlertDialog.Builder(this@PlayGameActivity)
                    builder.setMessage(TranslationManager.translate("ssl.error"))
                    builder.setNegativeButton(TranslationManager.translate("ssl.cancel"), DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                    })
                    builder.create().show()
                }

                // Every URL that matches no back URL is loaded into this same view and true is
                // returned, so links stay inside the WebView. A match finishes the activity
                // instead. For example, with a collected back URL ending in /lobby, a navigation
                // whose address contains /lobby once both have passed through removeLastSlash ends
                // the game screen.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url != null) {
                        parseCloseUrl(url)
                    }
                    val urlMatchedBackUrl = backUrls.any { backUrl ->
                        // Empty back urls never match
                        backUrl.isEmpty().not() && url?.removeLastSlash()?.contains(backUrl.removeLastSlash()) == true
                    }

                    return when (urlMatchedBackUrl) {
                        false -> {
                            if (url != null && view != null) {
                                view.loadUrl(url)
                            }
                            true
                        }
                        else -> {
                            finish()
                            false
                        }
                    }
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?
                ): Boolean {
                    // Always claims the new window; openPopupWindow decides whether a view is
                    // actually attached.
                    openPopupWindow(resultMsg)
                    return true
                }
            }
            // Back URLs come only from the first address; later pages contribute only closeurl
            // values.
            gameUrl?.let { url ->
                loadUrl(url)
                parseBackUrls(url)
            }
        }
    }

    override fun onBackPressed() {
        // An open popup is closed and the activity stays.
        if (popupView != null) {
            closePopup()
        } else {
            // Otherwise the page steps back once if it can, but finish is posted either way, so
            // back leaves the game whenever no popup is open.
            if (webView.canGoBack()) {
                webView.goBack()
            }
            handler.postDelayed(finishRunnable, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_game)
        // Keeps the screen on while the game runs; onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // When the extra is missing, gameUrl stays null and setupWebView loads nothing.
        gameUrl = intent?.extras?.getString("url_param")
        intent?.extras?.getString("game_type_param")
        setupWebView()
    }

    override fun onDestroy() {
        super.onDestroy()
        onBackPressed()
        webView.destroy()
        handler.removeCallbacks(finishRunnable)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Runs on the IO dispatcher in a scope not tied to the activity's lifecycle, so the
        // refresh continues after the activity is gone.
        scope.launch {
            profileService.refreshClientStatus()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun openPopupWindow(resultMsg: Message?) {
        // Without a message, or without a WebViewTransport in it, there is nothing to hand a new
        // view to, so the request is ignored.
        if (resultMsg == null) return

        val transport = resultMsg.obj as? WebView.WebViewTransport ?: return
        val newWebView = WebView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                setSupportMultipleWindows(true)
            }
            webViewClient = WebViewClient()
            webChromeClient = object : WebChromeClient() {
                // The page closing its own window runs the same cleanup as a back press.
                override fun onCloseWindow(window: WebView?) {
                    super.onCloseWindow(window)
                    closePopup()
                }
            }
        }
        popupView = newWebView
        webViewContainer.addView(newWebView)
        // The main page is hidden while the popup fills the container; closePopup shows it again.
        webView.visibility = View.GONE
        // Handing the new view back through the transport and sending the message lets the engine
        // load the new window's content into it.
        transport.webView = newWebView
        resultMsg.sendToTarget()
    }
}
