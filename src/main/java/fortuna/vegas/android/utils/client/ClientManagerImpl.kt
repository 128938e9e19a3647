/*
 * Keeps a client's login session with the backend alive and mirrored on the device. Logins,
 * refreshes and automatic re-logins go through clientService. A successful overview lands in
 * clientRefreshed, which saves the client, posts it to clientStatus, starts the keep-alive loop
 * and the timer, and records the login day. Errors lead to a re-login, a logout or clearClient,
 * which undoes that state and stops the loop. startKeepAlive and stopSession share handler and
 * keepAliveRunnable, and background work runs on an IO scope whose SupervisorJob stops one failed
 * launch from cancelling the others.
 */
package fortuna.vegas.android.utils.client

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import fortuna.vegas.android.converters.asString
import fortuna.vegas.android.converters.isDayInARow
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.c.b.v.request.LoginBody
import fortuna.vegas.android.c.b.v.response.BonusItem
import fortuna.vegas.android.c.b.v.response.UrlResponse
import fortuna.vegas.android.model.ClientEntity
import fortuna.vegas.android.data.common.Result
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.data.remote.service.PasService
import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.repository.client.ClientRepo
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.utils.crypto.EncryptedValueCodec
import fortuna.vegas.android.utils.handleResult
import fortuna.vegas.android.utils.client.SessionManager.KeepAliveTask
import fortuna.vegas.android.utils.client.SessionManager.SessionListener
import fortuna.vegas.android.utils.client.SessionManager.TimerCommand
import fortuna.vegas.android.utils.game.AccountSource
import ie.nordavex.extremepush.ExtremePush
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class ClientManagerImpl(
    restService: RestService,
    private val clientService: ClientService,
    private val clientRepository: ClientRepo,
    private val dataPersistence: UserDataStore,
    private val gamesRepository: GamesRepo,
    private val pasService: PasService,
    private val gameHelper: AccountSource,
    private val security: EncryptedValueCodec
) : KoinComponent, SessionManager {

    /**
     * Non-null only while the keep-alive loop is scheduled; startKeepAlive and stopSession use it
     * as the on/off flag.
     */
    private var handler: Handler? = null
    /**
     * Assigned in startKeepAlive before it is first posted. stopSession reads it through
     * handler?., and a null handler skips evaluating the argument, so a stop before any start
     * never touches the unassigned field.
     */
    private lateinit var keepAliveRunnable: Runnable

    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val clientStatus: MutableLiveData<ClientEntity?> = MutableLiveData()
    /**
     * postValue delivers only the latest pending value on the main thread, so if stopTimer is
     * quickly followed by startTimer, observers may see START_TIMER alone.
     */
    private val timerState: MutableLiveData<TimerCommand> = MutableLiveData()

    /**
     * Worked example: a stored run of three days ending yesterday grows to four entries, while a
     * run that ended two days before yesterday is replaced by a one-entry set holding today.
     */
    private fun updateDailyDates() {
        val logins = dataPersistence.getLogins()
        val currentDate = org.threeten.bp.LocalDate.now()

        // An empty history starts a new run at today. A day continuing the run is added to a copy
        // of the stored set. A gap restarts the run at today. A repeat of the latest recorded day
        // leaves the set as it is.
        val updatedSet = when {
            logins.isNullOrEmpty() -> setOf(currentDate.asString())
            currentDate.isDayInARow(logins) -> logins + currentDate.asString()
            currentDate.asString() != logins.maxOrNull() -> setOf(currentDate.asString())
            else -> logins // No update needed
        }
        dataPersistence.setLogins(updatedSet)
    }

    override suspend fun refreshClientStatus(listener: SessionListener?, keepAlive: KeepAliveTask?) {
        // On failure the listener is notified first, and then clearClient wipes the stored client
        // and stops the keep-alive loop and the timer.
        clientService.clientOverview().handleResult(
            doOnSuccess = {
                clientRefreshed(it, listener)
            },
            doOnApiError = { code, _ ->
                // 401 triggers an automatic re-login, any other error logs out
                if (code == 401) {
                    // automaticLogin launches its own coroutine, so this returns before the
                    // re-login finishes.
                    automaticLogin(keepAlive)
                } else {
                    logout()
                }
            },
            doOnFailure = {
                listener?.onRefreshFailed()
                clearClient()
            }
        )
    }

    override fun getTimerEvents(): MutableLiveData<TimerCommand> {
        return timerState
    }

    override fun stopSession() {
        handler?.removeCallbacks(keepAliveRunnable)
        handler = null
    }

    override suspend fun startSession(account: LoginBody?, pin: Boolean, listener: SessionListener?) {
        // A null account returns at once, and no listener method is called.
        clientService.login(account ?: return).handleResult(
            doOnSuccess = { response ->
                val playerMessage = response.playerMessage
                when {
                    playerMessage != null && !response.logged -> listener?.onPlayerMessage(playerMessage)
                    response.passwordChangeRequired -> listener?.onPasswordChangeRequired()
                    response.logged -> {
                        // The listener hears onLoginSuccess before doAfterLogin, so the onLoggedIn
                        // that comes from the follow-up refresh always arrives after it.
                        listener?.onLoginSuccess(account, pin)
                        doAfterLogin(listener)
                    }
                    response.tcUrl != null -> listener?.onTermsRequired(response.tcUrl, response.tcVersion)
                    response.betsysId == 121 -> listener?.onBetsysIdError()
                    else -> listener?.onLoginFailed()
                }
            },
            doOnError = { listener?.onLoginFailed() }
        )
    }

    override fun getSessionToken(): String? {
        return clientService.getCookieHeader()
    }

    override fun getTimeout(): Long? {
        return clientService.getSessionTimestamp()
    }

    override suspend fun keepAlive(keepAlive: KeepAliveTask?) {
        // A 401 only reports expiry and leaves local state as it is. A failure runs a full status
        // refresh with no listener, which either restores the client or leads to a re-login, a
        // logout or clearClient.
        clientService.keepAlive().handleResult(
            doOnSuccess = { },
            doOnApiError = { code, _ ->
                if (code == 401) {
                    checkIfSessionExpired(keepAlive)
                }
            },
            doOnFailure = { refreshClientStatus() }
        )
    }

    override suspend fun getUrl(urlType: String): Result<UrlResponse> {
        return clientService.getGameUrl(urlType)
    }

    override suspend fun getBonusMessages(): Result<List<BonusItem>> {
        return clientService.getBonusMessages()
    }

    override val state: LoginBody?
        get() {
            var vegasPassword: String? = dataPersistence.getVegasPassword()
            val keyPass = dataPersistence.getVegasKeyPassword()

            if (vegasPassword != null) {
                vegasPassword = try {
                    security.decryptBase64(vegasPassword, keyPass)
                } catch (e: java.lang.Exception) {
                    null
                }
            }

            val username = dataPersistence.getLastUsedUsername()
            return vegasPassword?.let {
                LoginBody(
                    username,
                    it
                )
            }
        }

    override fun setKeepLoggedIn(keepLoggedIn: Boolean) {
        dataPersistence.setKeepLoggedIn(keepLoggedIn)
    }

    override val clientStatusLiveData: MutableLiveData<ClientEntity?>
        get() = clientStatus

    override suspend fun doAfterLogin(listener: SessionListener?) {
        dataPersistence.setLoggedPrefs(true)
        // The new session's token is what the PAS log-in (GameHelperImpl.openGame) sends
        getSessionToken()?.let { dataPersistence.setLoginToken(it) }
        clientService.setSessionTime(System.currentTimeMillis())
        // Runs the whole clientRefreshed chain, which starts the keep-alive loop and the timer;
        // gameHelper.refresh runs only after this refresh has returned.
        refreshClientStatus(listener)
        gameHelper.refresh()
    }

    override suspend fun logout() {
        // An active PAS token means the logout goes through the PAS service
        if (pasService.token.isNotEmpty()) {
            // pasLogout clears the token first, so a later logout takes the clientService path
            // even if the PAS call failed.
            pasLogout()
            return
        }
        // Only success clears local state through doAfterLogout; on an error the stored client and
        // the keep-alive loop stay in place.
        clientService.logout(LoginBody("", "")).handleResult(
            doOnSuccess = { doAfterLogout() }
        )
    }

    fun startKeepAlive() {
        // The null check turns the call from every clientRefreshed into a no-op while a loop is
        // already scheduled.
        if (handler == null) {
            val newHandler = Handler(Looper.getMainLooper())
            handler = newHandler
            // Sends a keep-alive every five minutes until the session is stopped
            keepAliveRunnable = Runnable {
                coroutineScope.launch {
                    keepAlive()
                }
                // Each run launches keepAlive without waiting for it, then reposts after 300000 ms
                // through the field rather than newHandler, so rescheduling stops once stopSession
                // nulls handler.
                handler?.postDelayed(keepAliveRunnable, 5 * 60 * 1000L)
            }
            newHandler.postDelayed(keepAliveRunnable, 5 * 60 * 1000L)
        }
    }

    fun startTimer() {
        timerState.postValue(TimerCommand.START_TIMER)
    }

    fun stopTimer() {
        timerState.postValue(TimerCommand.STOP_TIMER)
    }

    fun isSessionValid(): Boolean {
        // Both flags must be true, so a logged-in user who did not choose to stay logged in is
        // never logged in again automatically.
        return dataPersistence.isLoggedPrefs() && dataPersistence.isKeepLoggedIn()
    }

    fun automaticLogin(keepAliveTask: KeepAliveTask?) {
        coroutineScope.launch {
            // An invalid session is reported as expired when a task is given, and is then cleared
            // without any login attempt.
            if (isSessionValid().not()) {
                checkIfSessionExpired(keepAliveTask)
                doAfterLogout()
                return@launch
            }

            // Without usable stored credentials the attempt ends silently and current state stays
            // as it is.
            val loginBody = state ?: return@launch
            clientService.login(loginBody).handleResult(
                doOnSuccess = { response ->
                    if (response.logged) {
                        doAfterLogin()
                    } else {
                        checkIfSessionExpired(keepAliveTask)
                        logout()
                    }
                },
                doOnError = {
                    checkIfSessionExpired(keepAliveTask)
                    logout()
                }
            )
        }
    }

    suspend fun checkIfSessionExpired(keepAliveTask: KeepAliveTask?) {
        // Fires only while the device still records a login and a task was passed; calls without a
        // task are no-ops.
        if (dataPersistence.isLoggedPrefs() && keepAliveTask != null) {
            keepAliveTask.onSessionExpired()
        }
    }

    /**
     * Reverses what clientRefreshed set up. Because stopSession runs here, no further keepAlive
     * calls follow a cleared client.
     */
    suspend fun clearClient() {
        clientRepository.clearClient()
        clientStatus.postValue(null)
        stopTimer()
        stopSession()
        clientService.clearSession()
        dataPersistence.setLastDialogShownTime(-1L)
    }

    suspend fun clientRefreshed(it: ClientEntity, listener: SessionListener?) {
        // Runs after every successful overview, so each step below repeats on each refresh:
        // startKeepAlive ignores repeats, startTimer posts START_TIMER again, and updateDailyDates
        // checks the day again.
        clientRepository.saveClient(it)
        clientStatus.postValue(it)

        clientService.storeCookies()
        startKeepAlive()
        startTimer()
        markClientActive(it)
        listener?.onLoggedIn()
        updateDailyDates()
        ExtremePush.instance?.setUser(it.nickname)
    }

    suspend fun doAfterLogout() {
        clearClient()
        // Favourites are removed only on this logout path and not by clearClient alone, so a
        // failed refresh keeps them.
        gamesRepository.clearAllFavoriteGames()
    }

    suspend fun pasLogout() {
        pasService.token = ""
        // The token is already cleared, so an error only prints a message and doAfterLogout never
        // runs.
        pasService.logout().handleResult(
            doOnSuccess = { doAfterLogout() },
            doOnError = {
                println("LoginFailure - PAS LOGOUT")
            }
        )
    }

    fun markClientActive(client: ClientEntity) {
        // Sets only the logged flag, which isSessionValid and checkIfSessionExpired read.
        dataPersistence.setLoggedPrefs(true)
    }
}
