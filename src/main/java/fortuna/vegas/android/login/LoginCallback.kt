/*
 * Declares a single callback that receives one result as a string.
 */
package fortuna.vegas.android.login

interface LoginCallback {
    fun onResult(result: String)
}
