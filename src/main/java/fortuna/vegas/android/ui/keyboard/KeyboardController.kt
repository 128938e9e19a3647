/*
 * Lets callers show the soft keyboard for a focused view and hide it using a window token.
 */
package fortuna.vegas.android.ui.keyboard

import android.os.IBinder
import android.view.View

interface KeyboardController {
    fun showKeyboard(view: View)
    fun hideKeyboard(windowToken: IBinder)
}
