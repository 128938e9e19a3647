/*
 * active defaults to false, so a new Language starts inactive unless it is set.
 */
package fortuna.vegas.android.banner

data class Language(
        val key: String,
        val default: Boolean,
        var active: Boolean = false
)
