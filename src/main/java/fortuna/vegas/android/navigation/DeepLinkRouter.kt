/*
 * Turns links and screen names into screens. resolveFragment maps the app's custom-scheme URIs by
 * host to fragment instances and shows any other non-empty link in a web view, while the open*
 * methods start the store, container or game activities directly. Container launches encode their
 * target as a custom-scheme URI through buildUri, so they reach the same host table. Dependencies
 * are injected lazily and looked up only when a route needs them.
 */
package fortuna.vegas.android.navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.about.AboutFragment
import fortuna.vegas.android.account.AccountFragment
import fortuna.vegas.android.browser.BrowserFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.contact.ContactFragment
import fortuna.vegas.android.crosssell.CrossSellFragment
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.data.remote.service.ClientService
import fortuna.vegas.android.favourites.FavouritesFragment
import fortuna.vegas.android.gamedetails.GameDetailsFragment
import fortuna.vegas.android.home.HomeFragment
import fortuna.vegas.android.login.LoginFragment
import fortuna.vegas.android.notification.NotificationFragment
import fortuna.vegas.android.presentation.container.ContainerActivity
import fortuna.vegas.android.presentation.games.GamesFragment
import fortuna.vegas.android.presentation.games.GamesListFragment
import fortuna.vegas.android.presentation.games.PlayGameActivity
import fortuna.vegas.android.search.SearchFragment
import fortuna.vegas.android.sports.SportsFragment
import fortuna.vegas.android.utils.TickerSource
import fortuna.vegas.android.utils.game.AccountSource
import fortuna.vegas.android.utils.managers.url.UrlProvider
import fortuna.vegas.android.webview.WebViewFragment
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object DeepLinkRouter: KoinComponent {

    /**
     * Koin Lazy holders; the getters below resolve each dependency on first use, so routes that
     * never touch a store never look it up.
     */
    private val sessionProvider = inject<UserDataStore>()
    private val gameStoreProvider = inject<AccountSource>()
    private val transferStoreProvider = inject<UrlProvider>()
    private val contactStoreProvider = inject<ClientService>()

    private val sessionStore get() = sessionProvider.value
    private val gameStore get() = gameStoreProvider.value
    private val transferStore get() = transferStoreProvider.value

    /**
     * Tries the store app's market URI first and falls back to the web page when no activity
     * handles it; a null context makes both calls no-ops.
     */
    fun openStore(context: Context?, appId: String) {
        try {
            context?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appId")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            context?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appId")
                )
            )
        }
    }

    /**
     * Launches the container on the login route with LOGIN_REQUEST_CODE; a null flow is stored as
     * a null serializable, and fingerprint defaults to off.
     */
    fun openLogin(
        activity: Activity,
        loginOpenFlow: TickerSource? = null,
        fingerprintEnabled: Boolean = false
    ) {
        val extras = Bundle()
        extras.putSerializable("login_open_flow", loginOpenFlow)
        extras.putBoolean("fingerprint_enabled", fingerprintEnabled)
        startContainerActivity(activity, "login", extras, LOGIN_REQUEST_CODE)
    }

    fun openFragment(
        activity: Activity,
        fragment: String,
        extras: Bundle? = null
    ) {
        // The account screen gets its own request code so the result handler can tell it apart
        // from every other container launch.
        val requestCode = if (fragment == "account") ACCOUNT_REQUEST_CODE else DEFAULT_REQUEST_CODE
        startContainerActivity(activity, fragment, extras, requestCode)
    }

    fun openPlayGame(
        url: String,
        urlType: String,
        context: Context
    ) {
        val intentPlay = Intent(context, PlayGameActivity::class.java).apply {
            val urlTypeParameters = Bundle().apply {
                putString("url_param", url)
                putString("game_type_param", urlType)
            }
            putExtras(urlTypeParameters)
        }
        context.startActivity(intentPlay)
    }

    fun resolveFragment(uri: Uri, bundle: Bundle? = null): Fragment? {
        return if (uri.scheme?.lowercase() == "ftnvegascp") {
            when (uri.host) {
                "about" -> AboutFragment.createFragment()
                "account" -> accountFragment()
                "browser" -> browserFragment(uri)
                "login" -> LoginFragment.newInstance(false)
                "games" -> gamesFragment(uri)
                "play" -> playGameFragment(uri)
                "favourites" -> FavouritesFragment.newInstance()
                "webview" -> webviewFragment(uri)
                "categories" -> categoryFragment(uri)
                "home" -> HomeFragment.create()
                "search" -> SearchFragment.newInstance()
                "sports" -> SportsFragment.newInstance()
                "crossSelling" -> CrossSellFragment.newInstance()
                "webview_authorized" -> webviewFragment(uri)
                "contact" -> ContactFragment.create()
                "notification" -> NotificationFragment.newInstance()
                else -> null
            }
        } else if (uri.toString().isNotEmpty()) {
            // Any other non-empty link, such as an https address, opens as a web view of the whole
            // link string.
            WebViewFragment.newInstance(uri.toString())
        } else {
            null
        }
    }

    /**
     * Maps bottom-navigation item ids to root screens; any unrecognised id, including the 0
     * default used when none is passed, falls back to home.
     */
    fun fragmentForNavItem(itemId: Int): BaseGameFragment =
        when (itemId) {
            R.id.navigation_home -> HomeFragment.create()
            R.id.navigation_favorites -> FavouritesFragment.newInstance()
            R.id.navigation_games -> GamesFragment.newInstance()
            else -> HomeFragment.create()
        }

    fun navigateDeeplink(
        deeplink: String,
        navigateToUrlType: (String) -> Unit,
        navigateToFragment: (Fragment) -> Unit
    ) {
        val uri = Uri.parse(deeplink)
        if (uri.host == "account" && uri.pathSegments.size > 0) {
            navigateToUrlType(uri.pathSegments.first())
        } else {
            val fragment = resolveFragment(uri)
            if (fragment != null) {
                navigateToFragment(fragment)
            }
        }
    }

    /**
     * Chosen at resolve time from the stored login flag, so the same link shows the login screen
     * until the user is logged in.
     */
    private fun accountFragment(): Fragment {
        val isUserLogged = sessionStore.isLoggedPrefs()
        return if (isUserLogged) {
            AccountFragment.newInstance()
        } else {
            LoginFragment.newInstance(false)
        }
    }

    private fun gamesFragment(uri: Uri): Fragment {
        val path = uri.pathSegments
        return if (path.size == 0) {
            GamesFragment.newInstance()
        } else {
            GameDetailsFragment.newInstance(path[0])
        }
    }

    private fun categoryFragment(uri: Uri): Fragment? {
        val gameId = uri.pathSegments.firstOrNull() ?: return null
        return GamesListFragment.newInstance(gameId)
    }

    // Stores the game id; no fragment is shown for this link
    private fun playGameFragment(uri: Uri): Fragment? {
        val gameId = uri.pathSegments.firstOrNull() ?: return null
        gameStore.openGameById(gameId)
        return null
    }

    // Links flagged with "transferSession=true" are rebuilt before opening
    private fun browserFragment(uri: Uri): Fragment? {
        val url = uri.getQueryParameter("url")
        var fragment: Fragment? = null
        // Only a '/'-separated piece that starts with the flag counts: a url ending in
        // "/transferSession=true" yields "true". Any other value, or a missing url, takes the
        // plain browser route.
        val transferSession = url?.split('/')?.find {
            it.startsWith("transferSession=")
        }?.substringAfter('=')
        if (transferSession != "true") {
            fragment = BrowserFragment.newInstance(url)
        } else {
            // The assertion holds because the flag can only be "true" when url was non-null; a
            // null rebuilt URL makes this route resolve to null.
            val newUrl = transferStore.buildUrl(url!!)
            if (newUrl != null) {
                fragment = BrowserFragment.newInstance(newUrl)
            }
        }
        return fragment
    }

    private fun webviewFragment(uri: Uri): Fragment {

        // Without a query the whole link, custom scheme included, becomes the page address; with a
        // query only the "url" parameter is used, or "" when it is absent.
        val url = if (uri.query == null) uri.toString() else uri.getQueryParameter("url") ?: ""
        return WebViewFragment.newInstance(url)
    }

    private fun startContainerActivity(
        activity: Activity,
        path: String,
        extras: Bundle?,
        requestCode: Int
    ) {
        val intent = Intent(activity, ContainerActivity::class.java)
        intent.data = buildUri(path)
        if (extras != null) {
            intent.putExtras(extras)
        }
        activity.startActivityForResult(intent, requestCode)
    }

    private fun buildUri(fragment: String): Uri =
        Uri.Builder()
            .scheme("ftnvegascp")
            .authority(fragment)
            .build()

    private const val LOGIN_REQUEST_CODE = 4
    private const val DEFAULT_REQUEST_CODE = 2
    private const val ACCOUNT_REQUEST_CODE = 6
}
