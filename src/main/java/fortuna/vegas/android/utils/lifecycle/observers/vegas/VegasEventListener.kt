package fortuna.vegas.android.utils.lifecycle.observers.vegas

/**
 * Told of the app's foreground events by the Application.
 */
interface VegasEventListener {
    fun onEvent()
}
