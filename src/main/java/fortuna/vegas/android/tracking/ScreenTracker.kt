/*
 * Implements the deposit module's screen logger by writing one debug Logcat line per screen visit
 * under the ExampleApp tag.
 */
package fortuna.vegas.android.tracking

import android.app.Activity
import android.util.Log
import deposit.logging.ScreenLogger

class ScreenTracker: ScreenLogger{
    override fun logBarodeScreen(activity: Activity) {
        Log.d("ExampleApp", "Tracking Barcode screen visit.")
    }

    override fun logPinScreen(activity: Activity) {
        Log.d("ExampleApp", "Tracking PIN screen visit.")
    }
}
