/*
 * Carries the login outcome. passwordChangeRequired is false unless it is passed in.
 */
package fortuna.vegas.android.c.b.v.response

class LoginResponse(
    var logged: Boolean,
    var tcUrl: String?,
    var tcVersion: String?,
    var betsysId: Int,
    var passwordChangeRequired: Boolean = false,
    var playerMessage: String?
)
