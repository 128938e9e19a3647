// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/wrong_credientals_dialog.xml (import kotlinx.android.synthetic.main.wrong_credientals_dialog.*): one Fragment property per view id the code uses.
package kotlinx.android.synthetic.main.wrong_credientals_dialog

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import fortuna.vegas.android.cp.R

/**
 * Throws without a Fragment view or the id; the plugin gave null.
 */
val Fragment.btnOk: Button get() = requireView().findViewById<Button>(R.id.btnOk)!!
val Fragment.title: TextView get() = requireView().findViewById<TextView>(R.id.title)!!
