// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/terms_and_conditions_dialog.xml (import kotlinx.android.synthetic.main.terms_and_conditions_dialog.view.*): one View (the inflated layout) property per view id the code uses.
package kotlinx.android.synthetic.main.terms_and_conditions_dialog.view

import android.view.View
import android.webkit.WebView
import android.widget.Button
import fortuna.vegas.android.cp.R

/**
 * A missing id throws here; the plugin returned null.
 */
val View.webview: WebView get() = findViewById<WebView>(R.id.webview)!!
val View.btnClose: Button get() = findViewById<Button>(R.id.btnClose)!!
val View.btnAccept: Button get() = findViewById<Button>(R.id.btnAccept)!!
