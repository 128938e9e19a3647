/*
 * Holds a play-login result as an error code and optional text.
 */
package fortuna.vegas.android.c.b.v.response

data class PlayLoginResponse(
    val errorCode: Int,
    val errorText: String?
)
