// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/fragment_mobile_verification.xml (import kotlinx.android.synthetic.main.fragment_mobile_verification.*): one Fragment property per view id the code uses.
package kotlinx.android.synthetic.main.fragment_mobile_verification

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import fortuna.vegas.android.cp.R

/**
 * Throws where the plugin returned null: when there is no Fragment view or no matching id.
 */
val Fragment.btnVerify: Button get() = requireView().findViewById<Button>(R.id.btnVerify)!!
val Fragment.mobileNumber: EditText get() = requireView().findViewById<EditText>(R.id.mobileNumber)!!
val Fragment.txtDescription: TextView get() = requireView().findViewById<TextView>(R.id.txtDescription)!!
