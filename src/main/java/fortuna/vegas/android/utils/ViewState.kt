/*
 * Screen states as a sealed hierarchy, so a when over ViewState can be exhaustive; only SUCCESS
 * exposes its fields.
 */
package fortuna.vegas.android.utils

sealed class ViewState {
    data class LOADING(private val text: String) : ViewState()
    data class SUCCESS(val url: String, val urlType: String) : ViewState()
    data class FAILURE(private val text: String) : ViewState()
    data class DONE(private val text: String) : ViewState()
    data class UNAUTHORIZED(private val text: String) : ViewState()
}
