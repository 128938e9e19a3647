package fortuna.vegas.android.changepassword

/**
 * Called by ChangePasswordDialog2's OK button only when its set_listener_key argument is true.
 */
interface PasswordChangeListener {
    fun onPasswordConfirmed(newPassword: String)
}
