/*
 * Shows a dialog that can't be cancelled, with a title from the "title" argument, a translated OK
 * label, and a full-width window on a transparent background. OK dismisses the dialog and then
 * notifies the optional listener. The views are reached through synthetic properties, so code that
 * touches btnOk or title must run after onCreateView has inflated the layout.
 */
package fortuna.vegas.android.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.android.synthetic.main.wrong_credientals_dialog.*

class WrongCredentialsDialog : androidx.fragment.app.DialogFragment() {

  interface OnOkListener {
    fun onOk()
  }

  // Optional. With no listener set, tapping OK only dismisses the dialog.
  var listener: OnOkListener? = null

  companion object {
    fun newInstance(args: Bundle): WrongCredentialsDialog {
      val fragment = WrongCredentialsDialog()
      // Set here so back presses and outside taps can't close the dialog; only OK can.
      fragment.isCancelable = false
      fragment.arguments = args
      return fragment
    }
  }

  private fun setOkButtonText() {
    btnOk.text = TranslationManager.getTranslation("wrong.credential.dialog.ok.button")
  }

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.wrong_credientals_dialog, container, false)
  }

  override fun onStart() {
    super.onStart()
    // Widens the window to the screen width while its height follows the content.
    dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
      WindowManager.LayoutParams.WRAP_CONTENT)
  }

  override fun onViewCreated(view: View,
                             savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    btnOk.setOnClickListener {
      dismiss()
      listener?.onOk()
    }

    setOkButtonText()

    title.text = arguments?.getString("title")
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
