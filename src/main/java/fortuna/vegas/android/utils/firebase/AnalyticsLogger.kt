/*
 * Thin wrappers around FirebaseAnalytics for logging events and screen views.
 */
package fortuna.vegas.android.utils.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsLogger {
    fun logEvent(context: Context, eventName: String, params: Bundle? = null) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params)
    }

    fun logHomepageInteraction(context: Context, name: String) {
        // Logs a "homepage_interaction" event with one "name" parameter.
        logEvent(context, "homepage_interaction", Bundle().apply { putString("name", name) })
    }

    fun setCollectionEnabled(context: Context, enabled: Boolean) {
        // No-op.
    }

    fun logScreen(activity: Activity?, screenName: String, className: String? = null) {
        activity?.let {
            // screenName is used as a format pattern with className as its argument, and the same
            // result is passed as both the screen name and the class override. Nothing is logged
            // when activity is null.
            FirebaseAnalytics.getInstance(it)
                .setCurrentScreen(it, String.format(screenName, className), String.format(screenName, className))
        }
    }
}
