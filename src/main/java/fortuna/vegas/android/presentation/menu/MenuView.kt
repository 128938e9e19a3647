/*
 * Side menu view that shows the user's name, balance, session clock and settings toggles, and
 * forwards taps to a host MenuClickListener. Construction inflates the layout, wires the listeners
 * and applies the placeholder, login and biometric state. The host later pushes data in through
 * setUserStatus. The clock is a Handler loop that reposts timeRunnable every second. Before
 * startTimer runs, calls to stop or restart the timer do nothing because handler is still null.
 */
package fortuna.vegas.android.presentation.menu

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import androidx.biometric.BiometricManager
import androidx.constraintlayout.widget.ConstraintLayout
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.model.ClientEntity
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.security.session.SessionStore
import fortuna.vegas.android.utils.formatUpToTwoDecimals
import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.android.synthetic.main.menu_view.view.*
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent {

    private val strings: TranslationManager = TranslationManager
    private val dataPersistence: UserDataStore by inject()
    private val sessionStore: SessionStore by inject()
    private val configurationRepository: ConfigurationRepo by inject()
    private val marketConfig: LocaleProvider by inject()

    private var handler: Handler? = null
    private lateinit var timeRunnable: Runnable
    var startTime = 0L
    /**
     * Every forward goes through a safe call, so while this is null, taps and toggles are dropped.
     */
    var menuClickListener: MenuClickListener? = null

    init {
        // This must come first, because the synthetic view references used below resolve against
        // these inflated children.
        inflate(context, R.layout.menu_view, this)

        setupListeners()
        showSessionPlaceholder()
        updateLogoutVisibility()

        // The repository decides when this lambda runs; it replaces the header's background
        // drawable with the flat menuHeaderBg color.
        configurationRepository.onSportAccountHeaderAbsent {
            menuHeader.apply {
                background = null
                setBackgroundColor(resources.getColor(R.color.menuHeaderBg))
            }
        }

        // The rating row is shown only when the market is available and the rules have rateApp
        // true; otherwise the layout's visibility stands.
        if (marketConfig.isAvailable()) {
            val googlePlayRules = configurationRepository.getGooglePlayRules()
            if (googlePlayRules?.rateApp == true) {
                menuGoogleRating.visibility = VISIBLE

            }
        }
    }

    private fun updateBiometricVisibility() {
        val biometricManager = context?.let { BiometricManager.from(it) }
        val canAuthenticate = biometricManager?.canAuthenticate()

        // Any other result hides both biometric views, including a null manager when there is no
        // context.
        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            menuFaceId.visibility = VISIBLE
            fingerprintSwitch.visibility = VISIBLE

            fingerprintSwitch.isChecked = dataPersistence.isFingerprintEnabled()
        } else {
            menuFaceId.visibility = GONE
            fingerprintSwitch.visibility = GONE
        }
    }

    private fun setupListeners() {
        fingerprintSwitch.setOnCheckedChangeListener { view, isChecked ->
            menuClickListener?.onFingerprintChanged(isChecked)
        }

        menuNotificationsSwitch.setOnCheckedChangeListener { view, isChecked ->
            menuClickListener?.onNotificationsChanged(isChecked)
        }

        // Attaching even a no-op listener makes these views clickable.
        menuPlaceholder.setOnClickListener(PlaceholderClickListener)

        menuFaceId.setOnClickListener(FaceIdClickListener)

        menuChangePassword.setOnClickListener {
            menuClickListener?.onPasswordClicked()
        }

        menuPassword.setOnClickListener(PasswordClickListener)

        menuLogout.setOnClickListener {
            menuClickListener?.onLogoutClicked()
        }

        menuGoogleRating?.setOnClickListener {
            menuClickListener?.onRatingClicked()
        }
    }

    private fun startTimer() {
        var sessionStart = 0L
        // The stored start is scaled from seconds to milliseconds; if it is null, the start stays
        // 0.
        sessionStore.sessionStart?.let { sessionStart = it * 1000 }

        handler = Handler()
        // Shows the elapsed session time and reschedules itself every second
        timeRunnable = Runnable {
            // Whole seconds. For example, 3725 gives 1 h, 2 min, 5 s.
            val elapsedSeconds = ((System.currentTimeMillis() - sessionStart) / 1000).toInt()
            val minutes = elapsedSeconds / 60
            val hours = minutes / 60
            val seconds = elapsedSeconds % 60
            // Hours never wrap, so 90000 seconds shows 25 h, 0 min, 0 s.
            val min = minutes % 60
            // The translated pattern receives three integers in the order hours, minutes, seconds.
            menuSessionTime.text = String.format(strings.translate("main.session.time"), hours, min, seconds)

            handler?.postDelayed(timeRunnable, 1000)
        }
        handler?.postDelayed(timeRunnable, 0)
    }

    fun restartTimer() {
        // Removal must happen on the old Handler, since startTimer replaces it and the old loop
        // would otherwise keep running.
        handler?.removeCallbacks(timeRunnable)

        startTimer()
    }

    fun updateLogoutVisibility() {
        if (dataPersistence.isLoggedPrefs()) {
            logoutButton.visibility = VISIBLE
            // Listeners are already attached, so a change here calls onFingerprintChanged on any
            // menuClickListener that is set.
            fingerprintSwitch.isChecked = dataPersistence.isFingerprintEnabled()
        } else {
            logoutButton.visibility = GONE
        }

        updateBiometricVisibility()
    }

    fun updateNotificationsSwitch() {
        menuNotificationsSwitch.isChecked = dataPersistence.isNotificationEnabled()
    }

    fun showSessionPlaceholder() {
        menuSessionTime.text = strings.translate("main.session.time.placeholder")
    }

    /**
     * Elapsed time is measured from the stored session start, so the interval spent stopped is
     * included.
     */
    fun resumeTimer() {
        startTimer()
    }

    fun stopTimer() {
        menuSessionTime.text = strings.translate("main.session.time.placeholder")

        handler?.removeCallbacks(timeRunnable)
    }

    fun setMenuInterfaces(menuClickListener: MenuClickListener) {
        this.menuClickListener = menuClickListener
    }

    fun setUserStatus(clientModel: ClientEntity?) {
        menuUsername.text = clientModel?.nickname ?: strings.translate("account.account")
        // The text is cleared first, so a null client leaves no stale balance.
        menuBalance.text = ""
        if (clientModel != null) {
            // Balance and bonus are combined into one displayed amount.
            val amount = (clientModel.balance + clientModel.bonus).formatUpToTwoDecimals()
            if (dataPersistence.isBalanceHidden()) {
                menuBalance.text = resources.getString(R.string.password_hidden)
            } else {
                val currency = configurationRepository.getMarketCurrency()
                // The balance_amount string takes the amount first and the currency second.
                menuBalance.text = String.format(
                    resources.getString(R.string.balance_amount),
                    amount, currency
                )
            }
        }

        // Refreshes the logout, fingerprint and biometric views so they follow the login state
        // after each status update.
        updateLogoutVisibility()
    }
}
