/*
 * Hands out its value once: the first take returns it, and every later take returns null.
 */
package fortuna.vegas.android.utils

class ConsumableValue<out T>(private val value: T) {
    private var consumed = false

    fun take(): T? = if (consumed) null else value.also {
        consumed = true
    }
}
