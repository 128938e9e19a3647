/*
 * Holds translations as nested string maps, together with a Long timestamp.
 */
package fortuna.vegas.android.c.b.v.response

data class MultipleTranslationsResponse(
    var timestamp: Long,
    var translations: Map<String, Map<String, String>>
)
