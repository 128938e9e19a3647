/*
 * Fills a LoginBody's device fields in place from Build and the secure Android ID, and returns the
 * same instance so calls can chain.
 */
package fortuna.vegas.android.c.b.v.request

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings

fun LoginBody.withDeviceInfo(contentResolver: ContentResolver): LoginBody {
    deviceType = Build.BRAND + " " + Build.MODEL
    deliveryPlatform = "Native Proprietary"
    osName = "Android ${Build.VERSION.RELEASE}"
    deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    return this
}
