/*
 * Writes an exception's message to Logcat at error level under the ExampleApp tag.
 */
package fortuna.vegas.android.tracking

import android.util.Log

class ExceptionLogger: deposit.logging.ExceptionLogger{
    override fun logException(e: Exception) {
        // A null message is logged as the text "null", and the stack trace is not logged.
        Log.e("ExampleApp", e.message.toString())
    }
}
