/*
 * Shows and hides the soft keyboard through the system InputMethodManager. The Context comes from
 * Koin, and the last requested visibility is recorded in a LiveData.
 */
package fortuna.vegas.android.ui.keyboard

import android.content.Context
import android.os.IBinder
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.MutableLiveData
import fortuna.vegas.android.utils.setOrPost

class KeyboardHelper : KeyboardController, org.koin.core.component.KoinComponent {

    private val koin = getKoin()

    private val keyboardVisible = MutableLiveData<Boolean>()

    /**
     * Resolved lazily, so Koin only needs a Context registered by the time of the first show or
     * hide call.
     */
    private val context: Context by lazy { koin.get(Context::class, null, null) }

    override fun showKeyboard(view: View) {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The request waits 100 ms on the view's message queue, so showSoftInput runs later on the
        // UI thread.
        view.postDelayed({
            imm.showSoftInput(view, 0)
        }, 100)
        // Set to true at once, before the delayed request runs. It therefore records the request,
        // not confirmed keyboard state.
        keyboardVisible.setOrPost(true)
    }

    override fun hideKeyboard(windowToken: IBinder) {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
        keyboardVisible.setOrPost(false)

    }

}
