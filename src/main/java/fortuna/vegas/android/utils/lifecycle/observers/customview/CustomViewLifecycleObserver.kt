package fortuna.vegas.android.utils.lifecycle.observers.customview

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/**
 * Resumes and pauses the added views with the observed screens. Views are held weakly, so a view
 * that is gone drops out.
 */
object CustomViewLifecycleObserver : DefaultLifecycleObserver {

    private val handlers = mutableListOf<WeakReference<CustomViewHandler>>()

    fun observe(lifecycle: Lifecycle) = lifecycle.addObserver(this)

    fun addHandler(handler: CustomViewHandler) {
        handlers.add(WeakReference(handler))
    }

    override fun onResume(owner: LifecycleOwner) = forEachHandler { it.resume() }

    override fun onPause(owner: LifecycleOwner) = forEachHandler { it.pause() }

    private fun forEachHandler(block: (CustomViewHandler) -> Unit) {
        handlers.removeAll { it.get() == null }
        handlers.mapNotNull { it.get() }.forEach(block)
    }
}
