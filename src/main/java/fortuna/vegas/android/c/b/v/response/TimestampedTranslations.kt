package fortuna.vegas.android.c.b.v.response

/**
 * Single-language twin of MultipleTranslationsResponse: key to text, newer than the asked timestamp.
 */
data class TimestampedTranslations(
    var timestamp: Long,
    var translations: Map<String, String>?
)
