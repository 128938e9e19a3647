/*
 * Two hooks that each log a screen view for the given Activity.
 */
package deposit.logging

import android.app.Activity

interface ScreenLogger {
    fun logBarodeScreen(activity: Activity)
    fun logPinScreen(activity: Activity)
}
