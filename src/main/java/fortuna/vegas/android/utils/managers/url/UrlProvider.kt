package fortuna.vegas.android.utils.managers.url

/**
 * Turns a link into one that opens with the player's session.
 */
interface UrlProvider {
    fun buildUrl(url: String): String
}
