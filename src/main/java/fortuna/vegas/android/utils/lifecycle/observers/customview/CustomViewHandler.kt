package fortuna.vegas.android.utils.lifecycle.observers.customview

/**
 * A view with its own running work (auto-scroll), paused and resumed with its screen.
 */
interface CustomViewHandler {
    fun resume()
    fun pause()
}
