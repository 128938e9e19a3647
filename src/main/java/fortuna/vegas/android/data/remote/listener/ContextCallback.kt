/*
 * A single-method callback that delivers a result message together with a weakly held Context.
 */
package fortuna.vegas.android.data.remote.listener

import android.content.Context
import java.lang.ref.WeakReference

fun interface ContextCallback {
    fun onResult(message: String, contextRef: WeakReference<Context>)
}
