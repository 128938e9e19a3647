package fortuna.vegas.android.changepassword

/**
 * Called by ChangePasswordResultDialog's OK button only when its set_listener_key argument is true.
 */
interface PasswordChangeListener {
    fun onPasswordConfirmed(newPassword: String)
}
