// Stand-in for what the kotlin-android-extensions plugin generated for the layout
// res/layout/fragment_contact_form.xml (import kotlinx.android.synthetic.main.fragment_contact_form.*): one Fragment property per view id the code uses.
package kotlinx.android.synthetic.main.fragment_contact_form

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import fortuna.vegas.android.cp.R

/**
 * requireView() and !! make an absent view or id throw, where the plugin returned null.
 */
val Fragment.name: EditText get() = requireView().findViewById<EditText>(R.id.name)!!
val Fragment.surname: EditText get() = requireView().findViewById<EditText>(R.id.surname)!!
val Fragment.login: EditText get() = requireView().findViewById<EditText>(R.id.login)!!
val Fragment.email: EditText get() = requireView().findViewById<EditText>(R.id.email)!!
val Fragment.message: EditText get() = requireView().findViewById<EditText>(R.id.message)!!
val Fragment.submitButton: Button get() = requireView().findViewById<Button>(R.id.submitButton)!!
val Fragment.contactSpinner: Spinner get() = requireView().findViewById<Spinner>(R.id.contactSpinner)!!
