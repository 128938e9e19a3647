/*
 * Singleton success listener that writes a debug log line after a messaging topic unsubscription
 * succeeds.
 */
package fortuna.vegas.android.presentation.main

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

object UnsubscribeSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(v: Void?) {
        Log.d("topicSubscribe", "unsubscribeFromTopic succes")
    }
}
