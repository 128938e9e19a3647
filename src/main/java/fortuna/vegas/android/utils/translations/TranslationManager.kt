/*
 * Keeps an in-memory table of translated texts keyed by text key and language, filled from a local
 * database that is seeded from bundled properties files and then refreshed from a remote service.
 * start resets initializedState and seeds the database if it is empty. It then picks a timestamp
 * and lets the locale provider choose between a single-language fetch and a multi-language fetch.
 * Every fetch, whether it succeeds or fails, ends in initialize, which reloads all stored rows
 * into the map and sets initializedState to true. Lookups append the user's current language to
 * the requested key.
 */
package fortuna.vegas.android.utils.translations

import android.content.Context
import androidx.lifecycle.MutableLiveData
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.banner.Language
import fortuna.vegas.android.model.TranslationEntity
import fortuna.vegas.android.banner.getDefault
import fortuna.vegas.android.banner.getNonDefault
import fortuna.vegas.android.data.remote.service.RestService
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.data.local.database.AppDatabase
import fortuna.vegas.android.utils.handleResult
import fortuna.vegas.android.utils.joinWithCommas
import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.setOrPost
import java.io.IOException
import java.io.InputStreamReader
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object TranslationManager : KoinComponent {
    /**
     * Set to false when start begins and to true each time the map is rebuilt, so observers can
     * tell when lookups are ready.
     */
    val initializedState = MutableLiveData<Boolean>()
    private val database: AppDatabase by inject()
    private val userDataStore: UserDataStore by inject()
    private val apiClient: RestService by inject()
    private val localeProvider: LocaleProvider by inject()

    /**
     * Replaced as a whole on each rebuild rather than changed in place, so readers always see a
     * complete map.
     */
    private var translations: Map<String, String> = emptyMap()
    /**
     * The SupervisorJob keeps the scope usable for later start calls after a launched coroutine
     * has failed.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private fun buildTranslationMap(list: List<TranslationEntity>): Map<String, String> {
        // The map key is text key plus language, so "home.title" in "en" becomes "home.title.en".
        // If two rows share both, the later row wins.
        return list.associate {
            "${it.key}.${it.language}" to it.translation
        }
    }

    private fun getTimestamp() = userDataStore.getTranslationsTimestamp()

    // Drops the prefix and the separator following it; null if value does not start with the prefix
    private fun stripPrefix(prefix: String, value: String): String? {
        // For example, prefix "mobile.android.vegas" and value "mobile.android.vegas.login.title"
        // give "login.title".
        return if (value.startsWith(prefix)) value.substring(prefix.length + 1) else null
    }

    private fun setTranslations(list: List<TranslationEntity>?) {
        translations = buildTranslationMap(list.orEmpty())
        initializedState.setOrPost(true)
    }

    private suspend fun saveProperties(properties: Properties, keyPrefix: String, language: String) {
        properties.keys
            .mapNotNull { propKey ->
                val strippedKey = stripPrefix(keyPrefix, propKey.toString())
                strippedKey?.let {
                    // Every key that carries the prefix becomes a row under the given language,
                    // and other keys are dropped.
                    TranslationEntity(it, properties[propKey]!!.toString(), language)
                }
            }
            .let { database.categoryDao().insertCategories(it) }
    }

    // Seeds the database from the bundled resources when it is empty; returns true if data was already stored
    suspend fun ensureInitialData(context: Context): Boolean {
        // Both streams are opened before the emptiness check so the finally block can close both
        // in every case.
        val baseStream = context.resources.openRawResource(R.raw.translations)
        val multiStream = context.resources.openRawResource(R.raw.translationsmultilanguage)
        var fromStorage = true

        try {
            // A null first row is taken to mean an empty database, and only then are the bundled
            // files read.
            if (database.categoryDao().getCategory() == null) {
                fromStorage = false

                val properties = Properties()
                properties.load(InputStreamReader(baseStream, "UTF-8"))
                val defaultLang = localeProvider.getLocales().getDefault().key
                saveProperties(properties, "mobile.android.vegas", defaultLang)

                // Single-language variant needs nothing more; multi-language variant adds the other languages
                localeProvider.runLocaleFlow(
                    {},
                    {
                        properties.clear()
                        properties.load(InputStreamReader(multiStream, "UTF-8"))
                        val nonDefaultLang = localeProvider.getLocales().getNonDefault().key
                        saveProperties(properties, "mobile.android.vegas", nonDefaultLang)
                    }
                )
            }
        } catch (e: IOException) {
            // A read failure also reports that no stored data exists, so start uses timestamp 0.
            fromStorage = false
        } finally {
            try {
                withContext(Dispatchers.Default) {
                    baseStream.close()
                    multiStream.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return fromStorage
    }

    fun getTranslation(key: String): String {
        // A missing key yields an empty string, not the key itself.
        return translations["$key.${userDataStore.getLanguage()}"] ?: ""
    }

    fun translate(key: String): String = getTranslation(key)

    suspend fun initialize() {
        // Reads every stored row and swaps the whole map, then marks initialization done.
        setTranslations(database.categoryDao().getAllCategories())
    }

    fun start(context: Context) = scope.launch {
        initializedState.setOrPost(false)

        // With data already stored, the saved timestamp is sent. After seeding, or after a seeding
        // failure, 0 is sent instead.
        val timeStamp = if (ensureInitialData(context)) getTimestamp() else 0L
        // The first branch receives one Language, and the second receives a list of them.
        localeProvider.runLocaleFlow(
            { language ->
                fetchContent(timeStamp, language)
            },
            {
                fetchChildContent(timeStamp, it)
            }
        )
    }

    private suspend fun fetchContent(timeStamp: Long, language: Language) {
        // On success, the rows are stored under the given language, the server timestamp (0 if
        // absent) is saved, and the map is reloaded. On failure, only the reload runs, so
        // initializedState still becomes true.
        apiClient.getTranslations(timeStamp, "mobile.android.vegas")
            .handleResult(
                onSuccess = { response ->
                    updateContent(response?.translations, "mobile.android.vegas", language)
                    userDataStore.setTranslationsTimestamp(response?.timestamp ?: 0L)
                    initialize()
                },
                onFailure = {
                    initialize()
                }
            )
    }

    private suspend fun fetchChildContent(timeStamp: Long, language: List<Language>) {
        // The language keys are sent as one comma-joined string. Returned rows carry their own
        // languages.
        apiClient.getMultipleTranslations(timeStamp, "mobile.android.vegas", language.map { it.key }.joinWithCommas())
            .handleResult(
                onSuccess = { response ->
                    updateMultipleTranslationsContent(response?.translations, "mobile.android.vegas")
                    userDataStore.setTranslationsTimestamp(response?.timestamp ?: 0L)
                    initialize()
                },
                onFailure = {
                    initialize()
                }
            )
    }

    private suspend fun updateContent(content: Map<String, String>?, key: String, language: Language) {
        // A null or empty response writes nothing, but the caller still reloads the map.
        if (!content.isNullOrEmpty()) {
            val entities = content.keys.mapNotNull { translationKey ->
                val strippedKey = stripPrefix(key, translationKey)
                strippedKey?.let {
                    // A missing value is stored as an empty string.
                    TranslationEntity(it, content[translationKey] ?: "", language.key)
                }
            }
            database.categoryDao().insertCategories(entities)
        }
    }

    private suspend fun updateMultipleTranslationsContent(content: Map<String, Map<String, String>>?, key: String) {
        if (!content.isNullOrEmpty()) {
            val entities = content.keys.mapNotNull { translationKey ->
                val strippedKey = stripPrefix(key, translationKey)
                strippedKey?.let {
                    // Each prefixed key maps language to text, and empty texts are skipped. For
                    // example, "mobile.android.vegas.menu" with {"en":"Menu","cs":""} gives one
                    // row ("menu", "Menu", "en").
                    content[translationKey]?.mapNotNull { (lang, text) ->
                        if (text.isNotEmpty()) {
                            TranslationEntity(it, text, lang)
                        } else null
                    }
                }
            }.flatten()

            database.categoryDao().insertCategories(entities)
        }
    }
}
