package fortuna.vegas.android.utils

sealed class UiEvent {
    object Idle : UiEvent()
    object Loading : UiEvent()
    object Ready : UiEvent()
    object Empty : UiEvent()
    object Closed : UiEvent()
    /**
     * The data classes compare by content, while the objects compare by identity.
     */
    data class PlayerMessageReceived(val message: String?) : UiEvent()
    object Success : UiEvent()
    object Failure : UiEvent()
    data class TermsConditionsFragment(val tcUrl: String?, val tcVersion: String?) : UiEvent()
}
