/*
 * Holds the strings the age-gate form shows: the title, the confirm label, the two error toasts,
 * and the day, month and year field hints, each returned unchanged by a getter.
 */
package pelnefen.library.android.sdk.data.model

data class TranslationsListModel(
    private val titleText: String,
    private val confimButtonText: String,
    private val ageLimitErrorText: String,
    private val insertErrorText: String,
    private val day: String,
    private val month: String,
    private val year: String
) {
    fun getTitle() = titleText

    fun getConfirmButtonText() = confimButtonText

    fun getAgeLimitErrorText() = ageLimitErrorText

    fun getInsertErrorText() = insertErrorText

    fun getDayLabel() = day

    fun getMonthLabel() = month

    fun getYearLabel() = year
}
