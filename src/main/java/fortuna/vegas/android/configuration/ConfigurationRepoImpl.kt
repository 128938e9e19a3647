/*
 * Serves app settings from one in-memory AppConfig that starts null and is set only by
 * insertConfiguration, which refresh calls with the result of the REST configuration request.
 * Getters read nested sections and string maps of that config and fall back to null, an empty
 * string, false, zero or a default step value when the config, a section or a key is missing, so
 * callers before the first successful refresh see those defaults. The on... methods run the given
 * block only when a market flag matches. insertConfiguration also writes the config into the
 * database through the consent, balance and profile DAOs.
 */
package fortuna.vegas.android.configuration

import fortuna.vegas.android.banner.Banner
import fortuna.vegas.android.banner.GooglePlayRules
import fortuna.vegas.android.data.local.database.AppDatabase
import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.model.MenuItem
import fortuna.vegas.android.model.TermsAgreement
import fortuna.vegas.android.c.b.v.response.AppConfig
import fortuna.vegas.android.utils.handleResult

class ConfigurationRepoImpl(
    private var appDatabase: AppDatabase,
    private val restService: RestService
) : ConfigurationRepo {

    /**
     * Read by every getter. It is replaced whole on each insertConfiguration, never merged, and
     * stays null until the first one.
     */
    private var configuration: AppConfig? = null

    /**
     * The flag must be exactly true. A null config, market or flag leaves the block uncalled.
     */
    override fun onDemoButtonEnabled(block: () -> Unit) {
        if (configuration?.market?.demoButton == true) {
            block()
        }
    }

    override fun getBanners(): List<Banner>? {
        return configuration?.market?.banners
    }

    override fun getGooglePlayRules(): GooglePlayRules? {
        return configuration?.googlePlayRules
    }

    override fun getAccountMenu(): List<MenuItem>? {
        return configuration?.account?.menu
    }

    override fun onResponsibleMessage(block: () -> Unit) {
        if (configuration?.market?.responsibleMessage == true) {
            block()
        }
    }

    override fun onLoggedTimeDialog(block: () -> Unit) {
        if (configuration?.market?.loggedTimeDialog == true) {
            block()
        }
    }

    /**
     * The test is inverted here: the block runs only when sportAccountHeader is explicitly false.
     * Null, as before the first refresh, does not count as absent.
     */
    override fun onSportAccountHeaderAbsent(block: () -> Unit) {
        if (configuration?.market?.sportAccountHeader == false) {
            block()
        }
    }

    /**
     * Map values are strings, so only the exact text "true" shows maintenance. "True" or a missing
     * key gives false.
     */
    override fun isMaintenanceVisible(): Boolean {
        return configuration?.maintenance?.get("show") == "true"
    }

    override fun getMaintenanceImageUrl(): String {
        return configuration?.maintenance?.get("imageUrl") ?: ""
    }

    override fun onFooterEnabled(block: () -> Unit) {
        if (configuration?.market?.footer == true) {
            block()
        }
    }

    override fun getFooter(): Map<String, String>? {
        return configuration?.footer
    }

    override fun isGeoLocationEnabled(): Boolean {
        return configuration?.geoLocation?.get("enabled") == "true"
    }

    override fun getAllowedCountryCodes(): String {
        return configuration?.geoLocation?.get("allowedCountryCodes") ?: ""
    }

    override fun getMarketCurrency(): String {
        return configuration?.market?.marketCurrency ?: ""
    }

    override fun isThirdPartyActivated(): Boolean {
        return configuration?.jackpotTickers?.thirdPartyActivated ?: false
    }

    override fun isPlaytechActivated(): Boolean {
        return configuration?.jackpotTickers?.playtechActivated ?: false
    }

    override fun getYoutubeUrl(): String? {
        return configuration?.webViews?.get("youtube")
    }

    override fun getInstagramUrl(): String? {
        return configuration?.webViews?.get("instagram")
    }

    override fun getFacebookUrl(): String? {
        return configuration?.webViews?.get("facebook")
    }

    override fun getTwitterUrl(): String? {
        return configuration?.webViews?.get("twitter")
    }

    override fun getSessionTransferUrl(): String? {
        return configuration?.endpoints?.get("sessiontransfer")
    }

    override fun getRegistrationUrl(): String {
        return configuration?.webViews?.get("registration") ?: ""
    }

    override fun getPasLoginUrl(): String {
        return configuration?.endpoints?.get("pasLogin") ?: ""
    }

    override fun getPasGetUrl(): String {
        return configuration?.endpoints?.get("pasGetUrl") ?: ""
    }
    override fun getPasLogoutUrl(): String {
        return configuration?.endpoints?.get("pasLogout") ?: ""
    }

    override fun getForgotPasswordUrl(): String {
        return configuration?.webViews?.get("forgot_password") ?: ""
    }


    /**
     * This narrows the interface's nullable return, so a missing help entry becomes an empty
     * string rather than null.
     */
    override fun getHelpUrl(): String {
        return configuration?.webViews?.get("help") ?: ""
    }

    override fun getPrivacyPolicyUrl(): String {
        return configuration?.webViews?.get("privacyPolicy") ?: ""
    }

    override fun getGameRulesUrl(): String {
        return configuration?.webViews?.get("gameRules") ?: ""
    }

    override fun getLottoUrl(): String {
        return configuration?.endpoints?.get("lotto") ?: ""
    }

    override fun getHelpDeskHours(): String {
        return configuration?.helpDesk?.get("hours") ?: ""
    }

    override fun getHelpDeskPhone(): String {
        return configuration?.helpDesk?.get("phone") ?: ""
    }

    override fun getHelpDeskEmail(): String {
        return configuration?.helpDesk?.get("email") ?: ""
    }

    override fun getThirdPartyUrl(): String? {
        return configuration?.jackpotTickers?.thirdPartyUrl
    }

    override fun getPlaytechUrl(): String? {
        return configuration?.jackpotTickers?.playtechUrl
    }

    /**
     * Gives 0 ms when the config or value is absent, so callers always get a number.
     */
    override fun getPlaytechStepSpeed(): Long {
        return configuration?.jackpotTickers?.playtechStepSpeedMilli ?: 0
    }

    override fun getThirdPartyStepSpeed(): Long {
        return configuration?.jackpotTickers?.thirdPartyStepSpeedMilli ?: 0
    }

    /**
     * Looked up by provider key. An unknown provider, a missing map or no config at all falls back
     * to 0.033.
     */
    override fun getThirdPartyStepValue(provider: String): Double {
        return configuration?.jackpotTickers?.thirdPartyStepValues?.get(provider) ?: 0.033
    }

    override fun getGdpr(): TermsAgreement? {
        return configuration?.gdpr
    }

    override fun getSportsbookApk(): String {
        return configuration?.sportsbook?.apk.orEmpty()
    }

    /**
     * It empties only the consent table, which insertConfiguration then refills with the whole
     * AppConfig.
     */
    suspend fun clearConfigurationTable() {
        appDatabase.consentDao().clearConsent()
    }

    /**
     * Memory is updated first, so getters see the new config even if a database write below
     * throws. Each table is cleared before its insert, so old rows are not kept beside the new
     * ones.
     */
    suspend fun insertConfiguration(config: AppConfig) {
        configuration = config
        clearConfigurationTable()
        appDatabase.consentDao().insertConsent(config)

        // Balance and profile rows are replaced only when the matching section is present. A
        // config without account or gdpr leaves the earlier rows in place.
        config.account?.let {
            appDatabase.balanceDao().clearBalance()
            appDatabase.balanceDao().updateBalance(it)
        }

        config.gdpr?.let {
            appDatabase.profileDao().clearProfile()
            appDatabase.profileDao().insertProfile(it)
        }
    }

    override suspend fun refresh() {
        // The consent table is replaced only by insertConfiguration, so a failed request keeps the
        // stored configuration, as the in-memory configuration keeps its previous value.
        handleResult(restService.getConfiguration(), {
            insertConfiguration(it)
        })
    }
}
