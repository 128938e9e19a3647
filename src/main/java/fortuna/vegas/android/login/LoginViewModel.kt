/*
 * Drives the login screen. attemptLogin picks a request body, and login passes it to
 * SessionManager on the IO dispatcher along with one shared listener. That listener turns each
 * session outcome into a UiEvent posted on loginState. On a reported success, credentials are
 * stored through saveCredentials. After a password change or terms acceptance, saveCredentials
 * runs directly before the session step instead. loginState is the only channel back to the UI,
 * and every event goes through postValue, so it can be emitted from background coroutines.
 */
package fortuna.vegas.android.login

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.utils.ConsumableValue
import fortuna.vegas.android.utils.UiEvent
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.crypto.EncryptedValueCodec
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginViewModel(
    private val dataPersistence: UserDataStore,
    private val clientManager: SessionManager,
    private val security: EncryptedValueCodec,
    private val context: Context,
) : ViewModel() {
    /**
     * This is the single LiveData stream of screen events. If several posts land before the main
     * thread runs, LiveData delivers only the last value.
     */
    val loginState = MutableLiveData<ConsumableValue<UiEvent>>()

    /**
     * One listener instance is shared by login, onPasswordChanged and acceptTermsAndConditions, so
     * every session outcome reaches loginState the same way.
     */
    private val listener =
        object : SessionManager.SessionListener {
            override fun onLoggedIn() = run { loginState.postValue(ConsumableValue(UiEvent.LoggedIn)) }

            override fun onPasswordChangeRequired() = run { loginState.postValue(ConsumableValue(UiEvent.PasswordChangeRequired)) }

            override fun onRefreshFailed() = run { loginState.postValue(ConsumableValue(UiEvent.NetworkError)) }

            override fun onBetsysIdError() = run { loginState.postValue(ConsumableValue(UiEvent.MobileVerification)) }

            override fun onTermsRequired(
                tcUrl: String?,
                tcVersion: String?,
            ) = run { loginState.postValue(ConsumableValue(UiEvent.TermsConditionsFragment(tcUrl, tcVersion))) }

            override fun onPlayerMessage(message: String?) =
                run {
                    loginState.postValue(ConsumableValue(UiEvent.PlayerMessageReceived(message)))
                }

            override fun onLoginSuccess(
                loginBody: LoginBody,
                overrideStoredAccounts: Boolean,
            ) = run {
                // The analytics event is logged before storing credentials. The override flag
                // reported back becomes saveCredentials' isBiometric, which decides whether the
                // password is encrypted and fingerprint login is switched on.
                AnalyticsLogger.logEvent(context, "logged_in")
                saveCredentials(loginBody, overrideStoredAccounts)
            }

            override fun onLoginFailed() = run { loginState.postValue(ConsumableValue(UiEvent.WrongCredentials)) }
        }

    /**
     * This is read on every access, not cached, so it reflects the latest setLastUsedUsername.
     */
    val savedUsername: String get() = dataPersistence.getLastUsedUsername()

    fun hasSavedCredentials(): Boolean = dataPersistence.isKeepLoggedIn()

    /**
     * The override flag goes straight to startSession, and attemptLogin supplies its isBiometric
     * value here.
     */
    fun login(
        loginBody: LoginBody,
        override: Boolean,
    ) = viewModelScope.launch(Dispatchers.IO) { clientManager.startSession(loginBody, override, listener) }

    fun attemptLogin(
        isBiometric: Boolean,
        username: String,
        password: String,
    ) {
        // Loading is posted first, so the UI shows progress even when the request is then
        // abandoned with NetworkError.
        loginState.postValue(ConsumableValue(UiEvent.Loading))
        val body =
            if (dataPersistence.hasCredentials() && dataPersistence.isFingerprintEnabled() && isBiometric) {
                clientManager.state
            } else {
                LoginBody(username, password)
            }
        // Only the stored-state branch can yield null. In that case no session starts and
        // NetworkError is reported instead.
        if (body != null) {
            login(body, isBiometric)
        } else {
            loginState.postValue(ConsumableValue(UiEvent.NetworkError))
        }
    }

    fun onPasswordChanged(
        username: String,
        password: String,
        isBiometric: Boolean,
    ) = viewModelScope.launch(Dispatchers.IO) {
        // The also chain fixes the order: credentials are saved before doAfterLogin runs, both on
        // the same IO coroutine.
        LoginBody(username, password)
            .also { saveCredentials(it, isBiometric) }
            .also { clientManager.doAfterLogin(listener) }
    }

    fun setKeepLoggedIn(enabled: Boolean) = run { clientManager.setKeepLoggedIn(enabled) }

    private fun saveCredentials(
        body: LoginBody,
        isBiometric: Boolean,
    ) {
        dataPersistence.setLastUsedUsername(body.username)
        // The player's name, which the PAS log-in and the push settings send
        dataPersistence.putStringPref("username_prefs", body.username)
        // The password is encrypted and stored only for biometric logins or when keep-logged-in is
        // already set. Otherwise the previously saved enc and iv stay as they were.
        if (isBiometric || dataPersistence.isKeepLoggedIn()) {
            val map: Map<String, String>? =
                try {
                    // An empty password or any encryption exception gives a null map, so null enc
                    // and iv are saved rather than the login failing.
                    if (body.password.isNotEmpty()) security.encryptToStringMap(body.password) else null
                } catch (e: Exception) {
                    null
                }
            val enc = map?.get("enc")
            val iv = map?.get("iv")
            dataPersistence.saveCredentials(enc, iv)
        }
        // The logged flag is set in every case, even when no password was stored.
        dataPersistence.setLoggedPrefs(true)
        if (isBiometric) {
            dataPersistence.setFingerprintEnabled(true)
        }
    }

    fun checkTermsStatus() {
        // Only the fingerprint case posts FingerprintLogin; otherwise no event is sent.
        if (dataPersistence.isFingerprintEnabled()) {
            loginState.postValue(ConsumableValue(UiEvent.FingerprintLogin))
        }
    }

    fun acceptTermsAndConditions(
        username: String,
        password: String,
        isBiometric: Boolean,
    ) = viewModelScope.launch(Dispatchers.IO) {
        // Unlike login, this saves credentials before startSession, so they are stored even if the
        // session then fails. A later onLoginSuccess stores them again.
        LoginBody(username, password)
            .also { saveCredentials(it, isBiometric) }
            .also { clientManager.startSession(it, isBiometric, listener) }
    }
}
