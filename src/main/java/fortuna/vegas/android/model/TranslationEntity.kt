/*
 * Stores one translated string by key and language; data-class equality includes id.
 */
package fortuna.vegas.android.model

data class TranslationEntity(
    val id: Int,
    var key: String = "",
    var translation: String = "",
    var language: String
) {
    /**
     * Builds an entry with id 0.
     */
    constructor(key: String, translation: String, language: String) : this(
        0,
        key,
        translation,
        language
    )
}
