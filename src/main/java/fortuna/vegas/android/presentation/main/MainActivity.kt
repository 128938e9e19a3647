/*
 * Wires the main screen together. onCreate sets up the menu and bottom-tab handlers, shows the
 * initially selected tab, and subscribes to MainViewModel, LanguageViewModel and the consent
 * model, turning their LiveData into dialogs, menu updates and navigation. Every link source ends
 * in openLink: the launch intent, onNewIntent, push results from the Vegas application and view
 * model events. The activity registers itself with the application in onCreate and removes itself
 * in onDestroy, and it holds the connectivity receiver only between onResume and onPause.
 */
package fortuna.vegas.android.presentation.main

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomnavigation.BottomNavigationView
import fortuna.vegas.android.BuildConfig
import fortuna.vegas.android.Vegas
import fortuna.vegas.android.changepassword.ChangePasswordDialog
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.data.remote.listener.ContextCallback
import fortuna.vegas.android.navigation.DeepLinkRouter
import fortuna.vegas.android.navigation.FragmentNavigator
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.navigation.Navigator
import fortuna.vegas.android.presentation.bonus.BonusDialogFragment
import fortuna.vegas.android.presentation.games.GameActionListener
import fortuna.vegas.android.presentation.menu.MenuClickListener
import fortuna.vegas.android.presentation.menu.MenuView
import fortuna.vegas.android.sports.SportSwitchDialog
import fortuna.vegas.android.sports.SportSwitchListener
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.ui.gdpr.ClientRepository
import fortuna.vegas.android.ui.gdpr.ConsentDialog
import fortuna.vegas.android.utils.ConnectivityReceiver
import fortuna.vegas.android.utils.TickerSource
import fortuna.vegas.android.utils.ViewState
import fortuna.vegas.android.utils.client.SessionManager
import fortuna.vegas.android.utils.lifecycle.observers.vegas.VegasEventListener
import fortuna.vegas.android.utils.showErrorDialog
import fortuna.vegas.android.utils.showSimpleDialog
import fortuna.vegas.android.utils.translations.TranslationManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The main screen: the Home / Games / Favourites tabs (one NavigationFragment each, switched by
 * FragmentNavigator), the toolbar, the side menu in the drawer, and the hosts the fragments look
 * up on their activity. Links (launch URI, push, in-app) are routed through DeepLinkRouter.
 */
class MainActivity : AppCompatActivity(), NavigationHostCallbacks, Navigator, GameActionListener,
    DrawerHost, MenuClickListener, MenuListener, SportSwitchListener,
    ConnectivityReceiver.ConnectivityListener, ContextCallback, VegasEventListener {

    private val viewModel: MainViewModel by viewModel()
    private val languageViewModel: LanguageViewModel by viewModel()
    private val consentViewModel: ClientRepository by viewModel()
    private val dataPersistence: UserDataStore by inject()
    private val connectivityReceiver: ConnectivityReceiver by inject()
    /**
     * Built during construction with this activity as its host callbacks. Tab switching and each
     * tab's child stack go through it.
     */
    private val navigator = FragmentNavigator(supportFragmentManager, this)

    /**
     * These getters call findViewById on every access and cache nothing, so they are usable only
     * after setContentView.
     */
    private val drawerLayout get() = findViewById<DrawerLayout>(R.id.drawerLayout)
    private val menuView get() = findViewById<MenuView>(R.id.menuView)
    private val toolbar get() = findViewById<View>(R.id.toolbar)
    private val bottomNavigation get() = findViewById<BottomNavigationView>(R.id.bottomNavigation)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<View>(R.id.menuButton).setOnClickListener {
            // The menu button doubles as a back arrow. If the current tab can pop a child it does,
            // and the drawer opens only when goBackChild returns false.
            if (!goBackChild()) drawerLayout.openDrawer(GravityCompat.START)
        }
        findViewById<View>(R.id.accountButton).setOnClickListener { DeepLinkRouter.openFragment(this, "account") }
        // the stored switch state is shown before the menu reports changes
        menuView.updateNotificationsSwitch()
        menuView.setMenuInterfaces(this)
        menuView.findViewById<View>(R.id.menuHelp).setOnClickListener { viewModel.showHelpPage() }
        menuView.findViewById<View>(R.id.menuPrivacy).setOnClickListener { viewModel.showPrivacyPolicy() }
        menuView.findViewById<View>(R.id.menuGameRules).setOnClickListener { viewModel.showGameRules() }
        menuView.findViewById<View>(R.id.menuResponsibleGaming).setOnClickListener { viewModel.openResponsibleGamingLimits() }
        menuView.findViewById<View>(R.id.menuLotto).setOnClickListener { openLink(viewModel.getLottoUrl()) }
        menuView.findViewById<View>(R.id.menuLanguage).setOnClickListener { languageViewModel.nextLanguage() }

        // Returning true lets the bar mark the item selected, and reselecting an item navigates to
        // the same tab again.
        bottomNavigation.setOnNavigationItemSelectedListener { navigator.navigateTo(it.itemId); true }
        bottomNavigation.setOnNavigationItemReselectedListener { navigator.navigateTo(it.itemId) }
        // Shows the initial tab, and running the pending transactions at once puts its fragment in
        // place before a launch link is handled at the end of onCreate.
        navigator.navigateTo(bottomNavigation.selectedItemId)
        supportFragmentManager.executePendingTransactions()

        // Only a non-null result of take() is passed to onMainEvent.
        viewModel.mainState.observe(this) { event -> event.take()?.let { onMainEvent(it) } }
        // Any non-null refresh value shows the session reminder dialog.
        viewModel.refreshEvent.observe(this) { if (it != null) showSessionReminder() }
        // Every client state update refreshes the menu and rechecks bonuses. The consent dialog
        // opens whenever shouldAsk approves the state, so shouldAsk alone guards against showing
        // it repeatedly.
        viewModel.getClientState().observe(this) {
            menuView.setUserStatus(it)
            viewModel.checkBonuses()
            if (consentViewModel.shouldAsk(it)) ConsentDialog().show(supportFragmentManager, "gdpr")
        }
        viewModel.getClientTimeoutState().observe(this) {
            // Any command other than START_TIMER stops the menu timer.
            if (it == SessionManager.TimerCommand.START_TIMER) menuView.restartTimer() else menuView.stopTimer()
        }
        viewModel.getGameHelper().getStatus().observe(this) { onGameState(it) }
        languageViewModel.getSelectedLanguage().observe(this) {
            // After a language change the labels are rebound and the menu is re-rendered with the
            // current client state, or with the session placeholder when there is no state yet.
            bindLabels()
            menuView.setUserStatus(viewModel.getClientState().value)
            if (viewModel.getClientState().value == null) menuView.showSessionPlaceholder()
        }

        (application as? Vegas)?.let {
            // With an Application other than Vegas nothing is registered, so push links and
            // foreground events never reach this activity.
            it.notificationHandler = this
            it.foregroundListener = this
        }
        // Client status is refreshed at start only when the stored login flag is set.
        if (dataPersistence.isLoggedPrefs()) viewModel.refreshClientStatus()
        // The launch URI is handled last, after the tab and all observers are in place.
        intent.data?.let { openLink(it.toString()) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A link delivered to the running activity is opened the same way as the launch link.
        intent.data?.let { openLink(it.toString()) }
    }

    override fun onResume() {
        super.onResume()
        ConnectivityReceiver.setListener(this)
        // The static listener is set before registering and cleared after unregistering, so
        // connectivity changes update the banner only while the activity is resumed.
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // The session timeout is checked on every resume as well as on foreground events.
        viewModel.checkSessionTimeout()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(connectivityReceiver)
        ConnectivityReceiver.setListener(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        (application as? Vegas)?.let {
            // The identity checks keep a newer activity's registration from being cleared when an
            // older instance is destroyed later.
            if (it.notificationHandler === this) it.notificationHandler = null
            if (it.foregroundListener === this) it.foregroundListener = null
        }
    }

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers()
        } else if (!canNavigateBack() && !goBackChild()) {
            super.onBackPressed()
        }
    }

    /**
     * An `ftnvegascp://` link opens its screen in the current tab (`account/<urlType>` opens that
     * account page, `sports` asks first); any other link opens as a web page.
     */
    private fun openLink(link: String) {
        if (Uri.parse(link).host == SPORTS_HOST) {
            viewModel.requestSports()
            return
        }
        // Account links run openAccountWebView on the IO dispatcher in the activity's
        // lifecycleScope, so that work is cancelled with the activity. Other deep links come back
        // as a fragment for the current tab.
        DeepLinkRouter.navigateDeeplink(
            link,
            { urlType -> lifecycleScope.launch(Dispatchers.IO) { viewModel.openAccountWebView(urlType) } },
            { showChildFragment(it) }
        )
    }

    private fun openSports() {
        // Resolves the sports link to a fragment and shows it in the current tab; if the router
        // returns null, nothing is shown.
        DeepLinkRouter.resolveFragment(Uri.parse("ftnvegascp://$SPORTS_HOST"))?.let { showChildFragment(it) }
    }

    private fun onMainEvent(event: MainNavigation) {
        when (event) {
            is MainNavigation.HelpPage -> openLink(event.url)
            is MainNavigation.GameRules -> openLink(event.url)
            is MainNavigation.ResponsibleGaming -> openLink(event.url)
            is MainNavigation.BonusMessages -> event.messages.forEach { item ->
                item.actionShowDialog?.let {
                    // A dialog action uses its dialogId both as an argument and as the fragment
                    // tag, and a missing message shows an empty text.
                    BonusDialogFragment.newInstance(it.parameters?.message ?: "", it.dialogId).show(supportFragmentManager, it.dialogId)
                }
                item.actionShowMessage?.showMessage?.let {
                    // A plain message has no dialog id and no tag, and one item can produce both
                    // kinds of dialog.
                    BonusDialogFragment.newInstance(it, null).show(supportFragmentManager, null)
                }
            }
            MainNavigation.OpenSports -> openSports()
            // The switch dialog reports back through the SportSwitchListener methods below.
            MainNavigation.AskSportSwitch -> SportSwitchDialog.newInstance().show(supportFragmentManager, null)
        }
    }

    private fun onGameState(state: ViewState) {
        when (state) {
            is ViewState.SUCCESS -> DeepLinkRouter.openPlayGame(state.url, state.urlType, this)
            is ViewState.UNAUTHORIZED -> DeepLinkRouter.openLogin(this, TickerSource.FROMGAMES)
            is ViewState.FAILURE -> showErrorDialog(supportFragmentManager, TranslationManager.translate("generic.error"))
            else -> return
        }
        // Reached only for SUCCESS, UNAUTHORIZED and FAILURE; any other state returns early and
        // leaves the game session as it is.
        viewModel.resetGameSession()
    }

    /** The toolbar's, the tabs' and the side menu's own texts, in the selected language. */
    private fun bindLabels() {
        val translator = TranslationManager
        findViewById<TextView>(R.id.accountButton).text = translator.translate("account.account")
        bottomNavigation.menu.apply {
            findItem(R.id.navigation_home).title = translator.translate("navigation.home")
            findItem(R.id.navigation_games).title = translator.translate("navigation.games")
            findItem(R.id.navigation_favorites).title = translator.translate("navigation.favorites")
        }
        // Each view id gets the text of its translation key. Every listed id must exist inside
        // menuView, because findViewById would return null and the assignment would then throw.
        mapOf(
            R.id.menuFaceIdLabel to "biometric.login.title",
            R.id.menuNotificationsSwitch to "account.notifications",
            R.id.menuPasswordLabel to "password",
            R.id.menuChangePassword to "account.password.change",
            R.id.menuGoogleRating to "google.rating.ok.button",
            R.id.menuHelp to "main.menu.help",
            R.id.menuPrivacy to "privacy.policy",
            R.id.menuGameRules to "main.menu.gamerules",
            R.id.menuResponsibleGaming to "account.responsible.gaming",
            R.id.menuLotto to "main.menu.lotto",
            R.id.menuLanguage to "main.menu.language",
            R.id.logoutButton to "account.logout",
        ).forEach { (id, key) -> menuView.findViewById<TextView>(id).text = translator.translate(key) }
    }

    /** The hourly play-time reminder; once seen, the next one is due an hour later. */
    private fun showSessionReminder() {
        // When the dialog is dismissed, the time is stored in whole seconds, for example 5,000,999
        // ms becomes 5000, and then a refresh is triggered.
        showSimpleDialog(supportFragmentManager, TranslationManager.translate("main.session.reminder")) {
            dataPersistence.setLastDialogShownTime(System.currentTimeMillis() / 1000)
            viewModel.triggerRefresh()
        }
    }

    // NavigationHostCallbacks
    override fun setNavigationEnabled(enabled: Boolean) {
        // GONE rather than INVISIBLE, so the content takes the freed space.
        bottomNavigation.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun resetNavigation() {
        toolbar.visibility = View.VISIBLE
        bottomNavigation.visibility = View.VISIBLE
    }

    override fun setBackStackNotEmpty(value: Boolean) {
        // The button shows an arrow while the tab's stack has children, matching the click handler
        // that pops before opening the drawer.
        findViewById<ImageButton>(R.id.menuButton).setBackgroundResource(if (value) R.drawable.ic_arrow_left else R.drawable.ic_menu)
    }

    override fun onNavigationLocked() {
    }

    override fun onNavigationUnlocked() {
        toolbar.visibility = View.VISIBLE
    }

    override fun clearNavigation() {
        // Only the toolbar is hidden; the bottom navigation keeps its current visibility.
        toolbar.visibility = View.GONE
    }

    override fun setScreenTitle(title: String?) {
        // A null title clears the text.
        findViewById<TextView>(R.id.toolbarTitle).text = title
    }

    // Navigator: the current tab's stack
    override fun showChildFragment(fragment: Fragment) = navigator.showChildFragment(fragment)

    override fun canNavigateBack(): Boolean = navigator.canNavigateBack()

    override fun goBackChild(): Boolean = navigator.goBackChild()

    // GameActionListener
    override fun openUrl(urlType: String, gameCode: String) {
        viewModel.playGameClicked(urlType, gameCode)
    }

    // GameDetailsFragment's demo button hands the game's demo URL and code here
    override fun openDemo(demoUrl: String, gameCode: String) = viewModel.openDemo(demoUrl, gameCode)

    override fun setFavorite(gameId: String, favorite: Boolean) {
        // A guest is sent to login with FROMFAVORITES as the origin, and the favourite is not
        // changed.
        if (dataPersistence.isLoggedPrefs()) {
            viewModel.changeFavoriteStatus(gameId, favorite)
        } else {
            DeepLinkRouter.openLogin(this, TickerSource.FROMFAVORITES)
        }
    }

    // DrawerHost: NavigationFragment reports each change of a tab's stack; screens marked
    // MainCallbacks (login, search, contact, notifications) keep the side menu shut.
    override fun closeDrawer() = drawerLayout.closeDrawers()

    override fun lockDrawerClosed() = drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

    override fun unlockDrawer() = drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

    // MenuListener
    override fun onMenuClosed() = drawerLayout.closeDrawers()

    // MenuClickListener
    override fun onPasswordClicked() = showChildFragment(ChangePasswordDialog())

    override fun onLogoutClicked() {
        viewModel.logout()
        // The drawer closes right after logout is requested, without waiting for its result.
        drawerLayout.closeDrawers()
    }

    override fun onNotificationsChanged(enable: Boolean) {
        viewModel.setNotifications(enable)
    }

    /**
     * Only stores the preference; nothing else reacts to it here.
     */
    override fun onFingerprintChanged(enable: Boolean) = dataPersistence.setFingerprintEnabled(enable)

    /**
     * Opens the store page for this build's own application id.
     */
    override fun onRatingClicked() = DeepLinkRouter.openStore(this, BuildConfig.APPLICATION_ID)

    // SportSwitchListener
    override fun onSwitchConfirmed() = openSports()

    override fun onSwitchUnchecked() = viewModel.disableSportSwitch()

    override fun onSwitchChecked() = viewModel.enableSportSwitch()

    // ConnectivityListener
    override fun onConnectivityChanged(isConnected: Boolean) {
        // The text is translated again on every change, so the banner follows the currently
        // selected language.
        findViewById<TextView>(R.id.connectionLost).apply {
            text = TranslationManager.translate("login.network.error")
            visibility = if (isConnected) View.GONE else View.VISIBLE
        }
    }

    // Vegas.notificationHandler: a push link
    override fun onResult(message: String, contextRef: WeakReference<Context>) = runOnUiThread { openLink(message) }

    // Vegas.foregroundListener: back in the foreground
    override fun onEvent() {
        // This repeats the start-up checks: a refresh only when logged in, and a session timeout
        // check in every case.
        if (dataPersistence.isLoggedPrefs()) viewModel.refreshClientStatus()
        viewModel.checkSessionTimeout()
    }

    private companion object {
        /**
         * Compared with a parsed link's host in openLink, and used to build the sports link in
         * openSports.
         */
        const val SPORTS_HOST = "sports"
    }
}
