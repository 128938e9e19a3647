/*
 * Supplies the finish callback used until requestStop is called; it only logs a debug line.
 */
package fortuna.vegas.android.presentation.splash

import android.util.Log

internal fun logFinished() = Log.d("SPLASH", "finished with default callback")

internal object DefaultCallback : () -> Unit {
  override fun invoke() {
    logFinished()
  }
}
