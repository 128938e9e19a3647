/*
 * Decides where the splash screen goes next and publishes that choice through a LiveData of
 * ViewState. checkVersion compares the build version with the server's version info and either
 * offers an update or moves on to initialization. initialization refreshes configuration and
 * categories in parallel and then, when geolocation is enabled, runs up to three country lookups
 * in a chain. Each lookup that fails hands over to the next provider. Every path ends by posting
 * one of Ready, Maintenance, Blocked or NewVersionInfo.
 */
package fortuna.vegas.android.presentation.splash

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.c.b.v.response.CountryInfo
import fortuna.vegas.android.c.b.v.response.VersionInfo
import fortuna.vegas.android.data.remote.service.GeoLocationService
import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.repository.category.CategoryRepo
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.utils.handleResult
import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.setOrPost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SplashViewModel(
    private val categoryRepository: CategoryRepo,
    private val configurationRepository: ConfigurationRepo,
    private val restService: RestService,
    private val geoLocationService: GeoLocationService,
    private val marketConfig: LocaleProvider,
) : ViewModel() {

    private companion object {
        // Version of this build, compared against the versions reported by the server.
        const val APP_VERSION = "1.1.6"
    }

    /**
     * The outcomes the splash screen reacts to. Only one state is posted per completed path.
     */
    sealed class ViewState {
        object Ready : ViewState()
        object Maintenance : ViewState()
        data class Failure(val message: String?) : ViewState()
        object Blocked : ViewState()
        data class NewVersionInfo(
            val message: String,
            val isMandatory: Boolean,
            val url: String,
        ) : ViewState()
    }

    /**
     * It is written from Dispatchers.IO coroutines, so updates go through postValue or setOrPost.
     * Observers may see only the latest of several values posted quickly.
     */
    val state: MutableLiveData<ViewState> = MutableLiveData()

    private fun isBelowMandatoryVersion(mandatoryVersion: String): Boolean {
        return compareVersions(APP_VERSION, mandatoryVersion) < 0
    }

    private fun isBelowActualVersion(actualVersion: String): Boolean {
        return compareVersions(APP_VERSION, actualVersion) < 0
    }

    /**
     * Used wherever the user is let through: an allowed country, a failed final lookup, or
     * geolocation switched off. The maintenance flag still takes priority over Ready.
     */
    private fun emitNavigationState() {
        if (configurationRepository.isMaintenanceVisible()) {
            state.postValue(ViewState.Maintenance)
        } else {
            state.postValue(ViewState.Ready)
        }
    }

    // Returns -1, 0 or 1 as [current] is lower than, equal to or higher than [target].
    private fun compareVersions(current: String, target: String): Int {
        // dropLastWhile drops empty pieces from a trailing dot, so "1.2." splits like "1.2". For
        // example, comparing "1.1.6" with "1.2" gives [1,1,6] and [1,2]. Index 1 compares 1 with
        // 2, so the result is -1.
        val currentParts = current.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
        val targetParts = target.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()

        val maxLen = maxOf(currentParts.size, targetParts.size)

        for (i in 0 until maxLen) {
            val c = parseVersionPart(currentParts.getOrNull(i))
            // A missing part counts as 0, so "1.1" equals "1.1.0".
            val t = parseVersionPart(targetParts.getOrNull(i))
            if (c != t) return if (c < t) -1 else 1
        }
        return 0
    }

    private fun parseVersionPart(part: String?): Int {
        // Null, empty or non-numeric parts such as "6-beta" all become 0 instead of throwing.
        if (part.isNullOrEmpty()) return 0
        return try {
            part.toInt()
        } catch (e: NumberFormatException) {
            0
        }
    }

    /**
     * Exact membership test against the configured country codes, so the code must match the
     * list's format exactly.
     */
    private fun isCountryListed(country: String): Boolean {
        val countries = configurationRepository.getAllowedCountryCodes()
        return countries.contains(country)
    }

    /**
     * The second provider, reached only when the first lookup fails. If this one fails too, the
     * third lookup runs.
     */
    private fun runSecondGeoCall(): Job {
        val url = BuildConfig.IPINFO_URL
        return viewModelScope.launch(Dispatchers.IO) {
            val result = geoLocationService.getGeoLocation(url)
            result.handleResult(
                onSuccess = { countryInfo: CountryInfo ->
                    val countryCode = countryInfo.country
                    if (isCountryListed(countryCode)) {
                        emitNavigationState()
                    } else {
                        state.setOrPost(ViewState.Blocked)
                    }
                },
                onFailure = {
                    runThirdGeoCall()
                }
            )
        }
    }

    /**
     * The first provider in the chain. It reads the country field of the response.
     */
    private fun runStartGeoCalls(): Job {
        val url = BuildConfig.IPAPI_URL
        return viewModelScope.launch(Dispatchers.IO) {
            val result = geoLocationService.getGeoLocation(url)
            result.handleResult(
                onSuccess = { countryInfo: CountryInfo ->
                    val countryCode = countryInfo.country
                    if (isCountryListed(countryCode)) {
                        emitNavigationState()
                    } else {
                        state.setOrPost(ViewState.Blocked)
                    }
                },
                onFailure = {
                    runSecondGeoCall()
                }
            )
        }
    }

    /**
     * The last provider. A failure here does not block the user; it goes through
     * emitNavigationState instead.
     */
    private fun runThirdGeoCall(): Job {
        val url = BuildConfig.IP_API_URL
        return viewModelScope.launch(Dispatchers.IO) {
            val result = geoLocationService.getGeoLocation(url)
            result.handleResult(
                onSuccess = { countryInfo: CountryInfo ->
                    val countryCode = countryInfo.countryCode
                    if (isCountryListed(countryCode.toString())) {
                        emitNavigationState()
                    } else {
                        state.setOrPost(ViewState.Blocked)
                    }
                },
                onFailure = {
                    emitNavigationState()
                }
            )
        }
    }

    fun checkVersion(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // If the version request fails, startup continues through initialization instead of
            // stopping.
            val result = restService.getVersionInfo()
            result.handleResult(
                onSuccess = { versionInfo: VersionInfo ->
                    if (isBelowMandatoryVersion(versionInfo.lastMandatoryVersion)) {
                        // Below the last mandatory version means a forced update, checked before
                        // anything else.
                        state.postValue(
                            ViewState.NewVersionInfo(
                                versionInfo.description,
                                true,
                                versionInfo.url,
                            )
                        )
                    } else if (!versionInfo.optional &&
                        isBelowActualVersion(versionInfo.actualVersion)
                    ) {
                        // A newer actual version that the server does not mark optional is also
                        // treated as mandatory.
                        state.postValue(
                            ViewState.NewVersionInfo(
                                versionInfo.description,
                                true,
                                versionInfo.url,
                            )
                        )
                    } else if (isBelowActualVersion(versionInfo.actualVersion)) {
                        // For example, with build 1.1.6, mandatory 1.1.0, actual 1.2.0 and
                        // optional true, only this branch matches. The update is offered without
                        // being forced.
                        state.postValue(
                            ViewState.NewVersionInfo(
                                versionInfo.description,
                                false,
                                versionInfo.url,
                            )
                        )
                    } else {
                        // The build is up to date, so no update state is posted and startup
                        // continues.
                        initialization()
                    }
                },
                onFailure = {
                    initialization()
                }
            )
        }
    }

    fun initialization() {
        viewModelScope.launch(Dispatchers.IO) {
            // Under their own job, a failing refresh is caught at await() instead of failing
            // this launch.
            val configurationRefresh = async(SupervisorJob()) { configurationRepository.refresh() }

            val categoryRefresh = async(SupervisorJob()) { categoryRepository.refresh() }

            // Both refreshes are already running, so awaiting them in turn still lets them
            // overlap. A failure in either one means Maintenance is shown and the geolocation
            // steps are skipped.
            try {
                configurationRefresh.await()
                categoryRefresh.await()
            } catch (e: Exception) {
                state.postValue(ViewState.Maintenance)
                return@launch
            }
            // The global geolocation flag is checked first. Otherwise the Google Play rules can
            // turn the check on, but only when the market is available. Null rules count as off.
            if (configurationRepository.isGeoLocationEnabled()) {
                runStartGeoCalls()
            } else {
                if (marketConfig.isAvailable() &&
                    configurationRepository.getGooglePlayRules()?.geoLocationEnabled == true
                ) {
                    runStartGeoCalls()
                } else {
                    emitNavigationState()
                }
            }
        }
    }

    /**
     * This only reads the Google Play rules from the last configuration refresh and is separate
     * from the version comparison. It returns false when the market is unavailable or the rules
     * are null.
     */
    fun isUpdateRequired(): Boolean {
        return marketConfig.isAvailable() &&
                configurationRepository.getGooglePlayRules()?.updateApp == true
    }

}
