/*
 * Tracks the active app language. On creation it reads the locales and the stored key, marks one
 * locale active and publishes its key. nextLanguage moves to another locale, saves it and
 * publishes its key.
 */
package fortuna.vegas.android.presentation.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.banner.Language
import fortuna.vegas.android.banner.activateByKey
import fortuna.vegas.android.banner.setDefaultToActive
import fortuna.vegas.android.banner.switchLanguage
import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.setOrPost

class LanguageViewModel(private val marketConfig: LocaleProvider, private val dataPersistence: UserDataStore) : ViewModel() {

    private val selectedLanguage = MutableLiveData<String>()

    /**
     * This is filled in by initLanguage from init, so it is set before any public call.
     */
    lateinit var languages: List<Language>

    init {
        initLanguage()
    }

    fun getSelectedLanguage() = selectedLanguage

    fun initLanguage() {
        languages = marketConfig.getLocales()
        val langKey = dataPersistence.getLanguage()
        // On first run there is no stored key. The default is then activated and saved, so later
        // starts take the else branch.
        val active = if (langKey == null) {
            languages.setDefaultToActive().apply {
                dataPersistence.setLanguage(this)
            }
        } else {
            languages.activateByKey(langKey)
            langKey
        }
        selectedLanguage.setOrPost(active)
    }

    fun nextLanguage() {
        // If switchLanguage returns null, nothing is saved or published.
        languages.switchLanguage()?.apply {
            dataPersistence.setLanguage(this)
            selectedLanguage.setOrPost(this)
        }
    }
}
