/*
 * Password-change result: the passwordChanged flag plus an error code and text.
 */
package fortuna.vegas.android.c.b.v.response

data class ChangePasswordResponse(var errorCode: String, var errorText: String, var passwordChanged: Boolean)
