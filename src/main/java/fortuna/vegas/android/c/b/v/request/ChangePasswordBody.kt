package fortuna.vegas.android.c.b.v.request

/**
 * Request body for a password change: the new password and the current one, which proves the
 * change.
 */
data class ChangePasswordBody(var newpass: String, var oldpass: String)
