/*
 * Outcomes the dialog maps to a field error or a result dialog.
 */
package fortuna.vegas.android.changepassword

enum class PasswordChangeError {
    OLD_PASSWORD,
    NEW_PASSWORD,
    NEW_LENGTH,
    NEW_INVALID,
    NEW_CONFIRM,
    CONFIRM_INVALID,
    CLEAR_ALL,
    SUCCESS,
    FAILURE
}
