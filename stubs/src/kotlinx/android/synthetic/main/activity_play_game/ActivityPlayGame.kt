// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/activity_play_game.xml (import kotlinx.android.synthetic.main.activity_play_game.*): one Activity property per view id the code uses.
package kotlinx.android.synthetic.main.activity_play_game

import android.app.Activity
import android.webkit.WebView
import android.widget.FrameLayout
import fortuna.vegas.android.cp.R

/**
 * Looks the view up on every read and throws if it is absent; the plugin cached it and returned
 * null.
 */
val Activity.webViewContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.webViewContainer)!!
val Activity.webView: WebView get() = findViewById<WebView>(R.id.webView)!!
