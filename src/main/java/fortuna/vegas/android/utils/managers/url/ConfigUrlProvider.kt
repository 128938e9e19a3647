package fortuna.vegas.android.utils.managers.url

import android.net.Uri
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.utils.client.SessionManager

/**
 * Sends a link through the configured session-transfer page with the player's session cookies, so
 * the browser opens it signed in. Without a transfer page or a session the link stays as it is.
 */
class ConfigUrlProvider(
    private val clientManager: SessionManager,
    private val configurationRepository: ConfigurationRepo
) : UrlProvider {

    override fun buildUrl(url: String): String {
        val transferUrl = configurationRepository.getSessionTransferUrl()
        val session = clientManager.getSessionToken()
        if (transferUrl.isNullOrEmpty() || session.isNullOrEmpty()) return url
        return transferUrl + Uri.encode(url) + "&session=" + Uri.encode(session)
    }
}
