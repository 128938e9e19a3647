// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/fragment_webview.xml (import kotlinx.android.synthetic.main.fragment_webview.*): one Fragment property per view id the code uses.
package kotlinx.android.synthetic.main.fragment_webview

import android.webkit.WebView
import androidx.fragment.app.Fragment
import fortuna.vegas.android.cp.R

/**
 * Throws where the plugin gave null, on no view or id.
 */
val Fragment.webView: WebView get() = requireView().findViewById<WebView>(R.id.webView)!!
