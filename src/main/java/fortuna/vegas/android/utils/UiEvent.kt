/*
 * A closed set of one-off UI events; only the player-message and terms-and-conditions cases carry
 * data, and that data may be null.
 */
package fortuna.vegas.android.utils

sealed class UiEvent {
    object NetworkError : UiEvent()
    object Loading : UiEvent()
    object WrongCredentials : UiEvent()
    object LoggedIn : UiEvent()
    object FingerprintLogin : UiEvent()
    data class PlayerMessageReceived(val message: String?) : UiEvent()
    object MobileVerification : UiEvent()
    object PasswordChangeRequired : UiEvent()
    data class TermsConditionsFragment(val tcUrl: String?, val tcVersion: String?) : UiEvent()
}
