/*
 * Receives the three outcomes of a phone number verification request.
 */
package fortuna.vegas.android.mobileverification

interface VerificationView {

    fun showNotVerified()

    fun showVerified()

    fun showError()
}
