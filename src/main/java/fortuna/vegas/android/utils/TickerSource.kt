package fortuna.vegas.android.utils

/**
 * Only these two values exist.
 */
enum class TickerSource {
    FROMGAMES,
    FROMFAVORITES
}

/**
 * The login screen reads the flow under this name.
 */
typealias OpenLoginEnum = TickerSource
