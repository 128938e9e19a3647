/*
 * Singleton success listener that writes a debug log line once a topic subscription succeeds.
 */
package fortuna.vegas.android.presentation.main

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

object SubscribeSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(v: Void?) {
        Log.d("topicSubscribe", "subscribeToTopic succes")
    }
}
