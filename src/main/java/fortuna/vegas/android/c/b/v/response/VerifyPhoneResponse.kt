/*
 * A single Boolean answer, verified, with no message or code.
 */
package fortuna.vegas.android.c.b.v.response

data class VerifyPhoneResponse(val verified: Boolean)
