package fortuna.vegas.android.utils.client

import androidx.lifecycle.MutableLiveData
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.c.b.v.response.BonusItem
import fortuna.vegas.android.c.b.v.response.UrlResponse
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.model.ClientEntity

/**
 * The player's session: log-in, client status, keep-alive and log-out. ClientManagerImpl implements
 * it and is the one that calls the listener and the keep-alive task.
 */
interface SessionManager {

    /** The stored user name and decrypted password, or null when none is stored. */
    val state: LoginBody?

    val clientStatusLiveData: MutableLiveData<ClientEntity?>

    suspend fun refreshClientStatus(listener: SessionListener? = null, keepAlive: KeepAliveTask? = null)

    fun getTimerEvents(): MutableLiveData<TimerCommand>

    fun stopSession()

    suspend fun startSession(account: LoginBody?, pin: Boolean, listener: SessionListener?)

    fun getSessionToken(): String?

    fun getTimeout(): Long?

    suspend fun keepAlive(keepAlive: KeepAliveTask? = null)

    suspend fun getUrl(urlType: String): Result<UrlResponse>

    suspend fun getBonusMessages(): Result<List<BonusItem>>

    fun setKeepLoggedIn(keepLoggedIn: Boolean)

    suspend fun doAfterLogin(listener: SessionListener? = null)

    suspend fun logout()

    /** What a log-in attempt or a refresh ended with. */
    interface SessionListener {
        fun onLoggedIn()
        fun onPlayerMessage(message: String?)
        fun onPasswordChangeRequired()
        fun onLoginSuccess(loginBody: LoginBody, overrideStoredAccounts: Boolean)
        fun onTermsRequired(tcUrl: String?, tcVersion: String?)
        fun onBetsysIdError()
        fun onLoginFailed()
        fun onRefreshFailed()
    }

    /** Told when the server ended the session of a player still marked logged in. */
    abstract class KeepAliveTask {
        abstract suspend fun onSessionExpired()
    }

    enum class TimerCommand { START_TIMER, STOP_TIMER }
}
