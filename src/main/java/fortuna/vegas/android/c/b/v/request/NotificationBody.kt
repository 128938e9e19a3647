/*
 * Request body pairing an FCM token with username, platform, application and mkt flag.
 */
package fortuna.vegas.android.c.b.v.request

data class NotificationBody(var fcmToken: String, var mkt: Boolean, var platform: String, var application: String, var username: String)
