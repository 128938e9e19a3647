package fortuna.vegas.android.utils.keyboard

import android.os.IBinder
import android.view.View
import androidx.lifecycle.ViewModel
import fortuna.vegas.android.ui.keyboard.KeyboardController

/**
 * A screen's keyboard: a window token handed in closes the keyboard of that window, a view handed
 * in gets the keyboard.
 */
class WindowViewModel(private val keyboardController: KeyboardController) : ViewModel() {

    fun attachWindowToken(windowToken: IBinder) = keyboardController.hideKeyboard(windowToken)

    fun attachView(view: View) = keyboardController.showKeyboard(view)
}
