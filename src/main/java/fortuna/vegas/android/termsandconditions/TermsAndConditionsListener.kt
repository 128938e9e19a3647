/*
 * Callback that runs once a terms acceptance request succeeds.
 */
package fortuna.vegas.android.termsandconditions

interface TermsAndConditionsListener {
    fun onAccepted()
}
