/*
 * Shows the home screen as a vertical list of sections, fed by HomeViewModel LiveData that
 * onViewCreated observes. Homepage items reach HomeAdapter through showGames, which adds a rating
 * banner when the view model asks for one. Player statistics flow into refreshAccount, which hands
 * the phase and deposit count to the adapter after a short delay. The adapter calls back through
 * HomeView and the navigation interfaces, and most targets open as child fragments. Both banner
 * actions move the next banner date forward and then redraw the list.
 */
package fortuna.vegas.android.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.c.b.v.response.HomeSection
import fortuna.vegas.android.c.b.v.response.addGooglePlayRatingBanner
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.gamedetails.GameDetailsFragment
import fortuna.vegas.android.login.LoginCallback
import fortuna.vegas.android.model.ClientEntity
import fortuna.vegas.android.navigation.DeepLinkRouter
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.navigation.NavigationListener
import fortuna.vegas.android.presentation.games.GamesListFragment
import fortuna.vegas.android.presentation.main.RefreshListener
import fortuna.vegas.android.storage.UserDataStore
import fortuna.vegas.android.utils.JackpotViewModel
import fortuna.vegas.android.utils.setVerticalDivider
import fortuna.vegas.android.utils.showMessageDialog
import fortuna.vegas.android.utils.smoothSnapToPosition
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.lifecycle.observers.customview.CustomViewLifecycleObserver
import fortuna.vegas.android.webview.WebViewFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The fragment is itself the HomeView the adapter calls, which is why the adapter is built with
 * this fragment passed twice.
 */
class HomeFragment : BaseGameFragment(), LoginCallback, RefreshListener, NavigationListener, HomeView {
    companion object Factory {
        fun create() : BaseGameFragment {
            return HomeFragment()
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; while it is non-null, the list adapter
     * still has to be detached.
     */
    private var rootView: View? = null

    /**
     * Scoped to the host activity, so ticker refreshes made here are seen by other fragments that
     * share this JackpotViewModel.
     */
    private val jackpotViewModel by sharedViewModel<JackpotViewModel>()

    private val viewModel by viewModel<HomeViewModel>()

    /**
     * Lives as long as the fragment rather than its view, so onDestroyView detaches it to keep the
     * old RecyclerView from staying reachable.
     */
    private val adapter = HomeAdapter(this, this)

    private val appSettings by inject<ConfigurationRepo>()

    private val accountStore by inject<UserDataStore>()

    /**
     * Compares incoming statistics with the phase and deposit count the adapter last received.
     * When they differ, it posts setUserState to run 300 ms later on the calling thread's looper.
     */
    private fun refreshAccount(playerInfo: ClientEntity?) {
        if (
                playerInfo != null && (
                        (playerInfo.accountBusinessPhase != adapter.phase) ||
                                (playerInfo.depositCount != adapter.depositCount)
                        )
        ) {
            // The posted update holds only the adapter, a fragment field, so it still runs if the
            // view is gone by then.
            Handler().postDelayed({
                adapter.setUserState(
                        playerInfo.accountBusinessPhase,
                        playerInfo.depositCount,
                        playerInfo.ageVerificationProcess
                )
            }, 300L)
        }

        // without player info the phase falls back to an empty one
        val phase = playerInfo?.accountBusinessPhase ?: ""
        // This check also runs when playerInfo is null, so missing statistics still update the
        // adapter whenever its stored values differ.
        if (phase != adapter.phase || playerInfo?.depositCount != adapter.depositCount) {
            Handler().postDelayed({
                adapter.setUserState(
                        phase,
                        playerInfo?.depositCount,
                        playerInfo?.ageVerificationProcess
                )
            }, 300L)
        }
    }

    /**
     * Needs the inflated view, so it must run from onViewCreated or later; the divider size 40 is
     * passed unchanged to setVerticalDivider.
     */
    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(R.id.rvHome).let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.adapter = adapter
            it.setVerticalDivider(40)
        }
    }

    private fun showGames(games: List<HomeSection>?) {
        // Only the no-banner branch turns a null list into an empty one; the banner branch passes
        // a null list to addGooglePlayRatingBanner unchanged.
        if (viewModel.shouldRateApp()) {
            val entities = games.addGooglePlayRatingBanner()
            adapter.setItems(entities)
        } else {
            adapter.setItems(games ?: listOf())
        }
    }

    /**
     * Stores now plus rateAppRepeatAfterDays days as the next banner date; for example, 3 days
     * adds 259200000 ms. Nothing is stored when there are no Play rules.
     */
    private fun postponeRateApp() {
        appSettings.getGooglePlayRules()?.let {
            val currentTime = System.currentTimeMillis()
            val intervalTime = it.rateAppRepeatAfterDays * DateUtils.DAY_IN_MILLIS
            accountStore.setGooglePlayBannerDate(currentTime + intervalTime)
        }
    }

    override fun openGameUrl(urlType: String, gameCode: String) {
        openUrl(urlType, gameCode)
    }

    override fun setGameFavorite(gameId: String, favorite: Boolean) {
        setFavorite(gameId, favorite)
    }

    /**
     * The router either sends a URL to the view model, whose result comes back through urlEvent,
     * or opens a child fragment directly.
     */
    override fun onResult(deeplink: String) {
        DeepLinkRouter.navigateDeeplink(deeplink,
                { viewModel.loadUrl(it) },
                { showChildFragment(it) })
    }

    override fun openExternalLink(url: String?) {
        url?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    override fun openCategory(id: String, title: String) {
        showChildFragment(GamesListFragment.newInstance(id))
    }

    override fun openGameDetails(gameId: String) {
        showChildFragment(GameDetailsFragment.newInstance(gameId))
    }

    /**
     * Tickers are refreshed both here and in onResume, so returning to the screen also updates
     * them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        jackpotViewModel.refreshThirdPartyTickers()
        return inflater.inflate(R.layout.fragment_home, container, false).also {
            rootView = it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (rootView != null) {
            requireView().findViewById<RecyclerView>(R.id.rvHome).adapter = null
            rootView = null
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? NavigationHostCallbacks)?.resetNavigation()
        jackpotViewModel.refreshThirdPartyTickers()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsLogger.logScreen(activity, "homepage")
        (activity as? NavigationHostCallbacks)?.setScreenTitle(null)
        CustomViewLifecycleObserver.observe(lifecycle)
        // The progress view stays visible until the first homepage items arrive.
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressView).visibility = View.VISIBLE

        setupRecycler()

        // A change in favorites only notifies the view model; this observer does not touch the
        // list.
        viewModel.favoriteGames.observe(viewLifecycleOwner) {
            viewModel.favoriteStatusChanged()
        }

        viewModel.homepageItems.observe(viewLifecycleOwner) {
            showGames(it)
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressView).visibility = View.GONE
        }

        // Each player value starts a statistics load, and its result reaches refreshAccount
        // through playerStatistics.
        viewModel.player.observe(viewLifecycleOwner) {
            viewModel.loadPlayerStatistics(it)
        }

        viewModel.playerStatistics.observe(viewLifecycleOwner) {
            refreshAccount(it)
        }

        viewModel.messages.observe(viewLifecycleOwner) {
            showMessageDialog(parentFragmentManager, it) {}
        }

        // The event is consumed with take(); a null event or a null result opens nothing.
        viewModel.urlEvent.observe(viewLifecycleOwner) {
            it?.take()?.let { url ->
                showChildFragment(WebViewFragment.FACTORY.newInstance(url))
            }
        }
    }

    override fun openInternalUrl(url: String) {
        // A URL that does not parse, or that the router cannot map to a fragment, is ignored.
        val handler = Uri.parse(url)?.let {
            DeepLinkRouter.resolveFragment(it)
        } ?: return
        showChildFragment(handler)
    }

    override fun onNavigate() {
        requireView().findViewById<RecyclerView>(R.id.rvHome).smoothSnapToPosition(position = 0)
    }

    /**
     * Moves the banner date forward and redraws the list, then opens the store listing for the
     * given package name.
     */
    override fun openRateApp() {
        postponeRateApp()
        showGames(viewModel.homepageItems.value ?: emptyList())
        DeepLinkRouter.openStore(context, "fortuna.vegas.android.cp")
    }

    /**
     * Uses the nullable view, unlike onNavigate, so a refresh that arrives while there is no view
     * does nothing.
     */
    override fun onRefresh() {
        view?.findViewById<RecyclerView>(R.id.rvHome)?.smoothSnapToPosition(position = 0)
    }

    /**
     * Applies the same postponement and redraw as openRateApp, but does not open the store.
     */
    override fun refreshGames() {
        postponeRateApp()
        showGames(viewModel.homepageItems.value ?: emptyList())
    }
}
