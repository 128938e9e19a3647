package fortuna.vegas.android.c.b.v.request

/**
 * Request body for a password change; only the new password is sent.
 */
data class ChangePasswordBody(var newpass: String)
