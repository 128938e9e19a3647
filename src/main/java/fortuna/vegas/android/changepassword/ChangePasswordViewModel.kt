/*
 * Checks a password-change form and, when every check passes, sends the change request on a
 * background coroutine. Each outcome is reported through the single observable PasswordChangeError
 * value. changePassword runs the checks in a fixed order and stops at the first one that fails.
 * Only a form that passes them all emits CLEAR_ALL and reaches launchChangePassword.
 */
package fortuna.vegas.android.changepassword

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fortuna.vegas.android.c.b.v.request.ChangePasswordBody
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.utils.handleResult
import fortuna.vegas.android.utils.hasUpperLowerCaseAndDigit
import fortuna.vegas.android.utils.setOrPost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ChangePasswordViewModel(private val clientService: ClientService) : ViewModel() {

    val resultState = MutableLiveData<PasswordChangeError?>()

    /**
     * Runs on Dispatchers.IO inside viewModelScope, so the request is cancelled along with the
     * view model; the body is built with the new password first and the old one second.
     */
    private fun launchChangePassword(oldPassword: String, newPassword: String): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val response = clientService.changePassword(ChangePasswordBody(newPassword, oldPassword))

            // A reply whose passwordChanged is false and the trailing non-success lambda both end
            // as FAILURE, so observers cannot tell the two apart.
            response.handleResult(onSuccess = {
                if (it.passwordChanged) {
                    resultState.setOrPost(PasswordChangeError.SUCCESS)
                } else {
                    resultState.setOrPost(PasswordChangeError.FAILURE)
                }
            }) {
                resultState.setOrPost(PasswordChangeError.FAILURE)
            }
        }
    }

    fun changePassword(oldPassword: String, newPassword: String, newPasswordConfirm: String) {
        // The first matching check wins: old "x" with new "abc1234" has only 7 characters and
        // yields NEW_LENGTH before the case, digit and confirmation checks run.
        when {
            oldPassword.isEmpty() -> resultState.setOrPost(PasswordChangeError.OLD_PASSWORD)
            newPassword.isEmpty() -> resultState.setOrPost(PasswordChangeError.NEW_PASSWORD)
            newPassword.length < 8 -> resultState.setOrPost(PasswordChangeError.NEW_LENGTH)
            !newPassword.hasUpperLowerCaseAndDigit() -> resultState.setOrPost(PasswordChangeError.NEW_INVALID)
            newPasswordConfirm.isEmpty() -> resultState.setOrPost(PasswordChangeError.NEW_CONFIRM)
            newPassword != newPasswordConfirm -> resultState.setOrPost(PasswordChangeError.CONFIRM_INVALID)
            else -> {
                resultState.setOrPost(PasswordChangeError.CLEAR_ALL)
                launchChangePassword(oldPassword, newPassword)
            }
        }
    }
}
