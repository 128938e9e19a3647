package fortuna.vegas.android.utils.lifecycle.observers.vegas

/**
 * Told each time the app comes to the foreground.
 */
interface AppForegroundHandler {
    fun onForegrounded()
}
