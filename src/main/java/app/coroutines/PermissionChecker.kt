/*
 * Reports whether a named permission was granted, given the parallel name and result arrays that a
 * permission-request callback receives.
 */
package app.coroutines

import android.content.pm.PackageManager

object PermissionChecker {
    fun isPermissionGranted(grantPermissions: Array<out String>, grantResults: IntArray, permission: String): Boolean {
        // Only the first entry with a matching name counts, and a name that is absent yields
        // false.
        grantPermissions.forEachIndexed { index, s ->
            if (permission == s) {
                return grantResults[index] == PackageManager.PERMISSION_GRANTED
            }
        }
        return false
    }
}
