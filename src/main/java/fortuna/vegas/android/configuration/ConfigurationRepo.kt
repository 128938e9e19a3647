package fortuna.vegas.android.configuration

import fortuna.vegas.android.banner.Banner
import fortuna.vegas.android.banner.GooglePlayRules
import fortuna.vegas.android.model.MenuItem
import fortuna.vegas.android.model.TermsAgreement

interface ConfigurationRepo {
    suspend fun refresh()

    /**
     * Each on* method calls the block at once, on the caller's thread, only when its flag applies.
     * Otherwise it does nothing, including before any configuration is loaded.
     */
    fun onDemoButtonEnabled(block: () -> Unit)
    fun getGdpr(): TermsAgreement?

    // bannery
    fun getBanners(): List<Banner>?
    fun getGooglePlayRules(): GooglePlayRules?

    // menu konta
    fun getAccountMenu(): List<MenuItem>?

    // opcja komunikatu o odpowiedzialnej grze
    fun onResponsibleMessage(block: () -> Unit)

    // czas od chwili zalogowania
    fun onLoggedTimeDialog(block: () -> Unit)


    // brak nagłówka konta sportowego
    fun onSportAccountHeaderAbsent(block: () -> Unit)

    // opcja wyświetlenia komunikatu lub zdjęcia dla maintenance
    fun isMaintenanceVisible(): Boolean
    /**
     * String getters without "?" return "" rather than null when the value is missing.
     */
    fun getMaintenanceImageUrl(): String

    // footer
    fun onFooterEnabled(block: () -> Unit)
    fun getFooter(): Map<String, String>?

    // geolokalizacja - dozwolone kraje
    fun isGeoLocationEnabled(): Boolean
    fun getAllowedCountryCodes(): String

    // strony w webview
    fun getYoutubeUrl(): String?
    fun getInstagramUrl(): String?
    fun getFacebookUrl(): String?
    fun getTwitterUrl(): String?

    // playtech
    fun isPlaytechActivated(): Boolean

    // third party
    fun isThirdPartyActivated(): Boolean

    // kraj/spolka
    fun getMarketCurrency(): String

    // URI w webview
    fun getSessionTransferUrl(): String?
    fun getRegistrationUrl(): String
    fun getPasLoginUrl(): String
    fun getPasGetUrl(): String
    fun getForgotPasswordUrl(): String

    fun getPasLogoutUrl(): String


    /**
     * Declared nullable, but the implementation returns "" and never null.
     */
    fun getHelpUrl(): String?
    fun getPrivacyPolicyUrl(): String
    fun getGameRulesUrl(): String

    fun getLottoUrl(): String

    // helpdesk
    fun getHelpDeskHours(): String
    fun getHelpDeskPhone(): String
    fun getHelpDeskEmail(): String

    // third part URI
    fun getThirdPartyUrl(): String?

    // jackpot step
    fun getPlaytechUrl(): String?
    fun getPlaytechStepSpeed(): Long
    /**
     * Step speeds are milliseconds taken from the *StepSpeedMilli fields, 0 when missing.
     */
    fun getThirdPartyStepSpeed(): Long
    /**
     * Looks up the provider key and falls back to 0.033 when it is absent.
     */
    fun getThirdPartyStepValue(provider: String): Double


    // apk sportsbooka
    fun getSportsbookApk(): String
}
