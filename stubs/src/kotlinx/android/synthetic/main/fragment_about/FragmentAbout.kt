// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/fragment_about.xml (import kotlinx.android.synthetic.main.fragment_about.*): one Fragment property per view id the code uses.
package kotlinx.android.synthetic.main.fragment_about

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import fortuna.vegas.android.cp.R

/**
 * requireView() throws before onCreateView or after onDestroyView; at those points the plugin's
 * property gave null instead.
 */
val Fragment.btnPrivacyPolicy: Button get() = requireView().findViewById<Button>(R.id.btnPrivacyPolicy)!!
val Fragment.btnSendLogs: Button get() = requireView().findViewById<Button>(R.id.btnSendLogs)!!
val Fragment.txtVersion: TextView get() = requireView().findViewById<TextView>(R.id.txtVersion)!!
