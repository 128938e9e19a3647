package fortuna.vegas.android.utils.lifecycle.observers.vegas

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Watches a lifecycle (the process's) and tells [handler] each time it starts.
 */
object VegasLifecycleObserver : DefaultLifecycleObserver {

    var handler: AppForegroundHandler? = null

    fun observe(lifecycle: Lifecycle) = lifecycle.addObserver(this)

    override fun onStart(owner: LifecycleOwner) {
        handler?.onForegrounded()
    }
}
