// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/activity_container.xml (import kotlinx.android.synthetic.main.activity_container.*): one Activity property per view id the code uses.
package kotlinx.android.synthetic.main.activity_container

import android.app.Activity
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import fortuna.vegas.android.cp.R

/**
 * Throws on a missing id and looks the view up on every read, unlike the plugin, which cached
 * views and gave null.
 */
val Activity.backButton: ImageButton get() = findViewById<ImageButton>(R.id.backButton)!!
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.toolbarTitle: TextView get() = findViewById<TextView>(R.id.toolbarTitle)!!
