package fortuna.vegas.android.utils

/**
 * Only these two values exist.
 */
enum class TickerSource {
    FROMGAMES,
    FROMFAVORITES
}
