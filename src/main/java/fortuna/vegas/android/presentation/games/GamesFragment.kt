/*
 * Hosts the games screen: a vertical RecyclerView of categories backed by CategoryAdapter and fed
 * by CategoryListViewModel, whose LiveData is observed against the view lifecycle. The fragment
 * acts as the adapter's GameCategoryListener. Launches and favorites go to BaseGameFragment's
 * openUrl and setFavorite, while categories and game details open as child fragments. Refresh and
 * navigation events both scroll the list back to the top. Each view creation asks the shared
 * JackpotViewModel to refresh third-party tickers, and pause and resume lock and reset the host's
 * navigation.
 */
package fortuna.vegas.android.presentation.games

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.banner.CategoryWrapper
import fortuna.vegas.android.presentation.main.RefreshListener
import fortuna.vegas.android.gamedetails.GameDetailsFragment
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.navigation.NavigationListener
import fortuna.vegas.android.utils.JackpotViewModel
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.setVerticalDivider
import fortuna.vegas.android.utils.smoothSnapToPosition
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class GamesFragment : BaseGameFragment(), GameCategoryListener, RefreshListener, NavigationListener {
    private val viewModel: CategoryListViewModel by viewModel()
    private val jackpotViewModel: JackpotViewModel by sharedViewModel()

    /**
     * Created once per fragment instance, so it outlives each view and keeps its categories across
     * view recreation. Passing false keeps the see-all labels visible.
     */
    private val adapter = CategoryAdapter(this, false)

    private var rootView: View? = null

    /**
     * Needs the view to exist, so it is called from onViewCreated.
     */
    private fun setupRecycler() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.gamesRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )

        recyclerView.adapter = this.adapter

        recyclerView.setVerticalDivider(dividerHeight = 40)
    }

    private fun updateCategories(categories: List<CategoryWrapper>) {
        adapter.setCategories(categories)
    }

    companion object {
        /**
         * The arguments Bundle is empty; the fragment reads no arguments.
         */
        fun newInstance(): BaseGameFragment {
            val args = Bundle()
            val fragment = GamesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun openGameUrl(
        urlType: String,
        gameCode: String,
    ) {
        openUrl(urlType, gameCode)
    }

    override fun toggleFavorite(
        gameId: String,
        favorite: Boolean,
    ) {
        setFavorite(gameId, favorite)
    }

    override fun onRefresh() {
        // When the fragment has no view, the null view makes this call do nothing.
        val recyclerView = view?.findViewById<RecyclerView>(R.id.gamesRecyclerView)
        recyclerView?.smoothSnapToPosition(0)
    }

    override fun openCategory(
        id: String,
        name: String,
    ) {
        // Only the category id is passed on; the name is not used here.
        showChildFragment(GamesListFragment.newInstance(id))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Runs every time the view is created, before inflation.
        jackpotViewModel.refreshThirdPartyTickers()
        rootView = inflater.inflate(R.layout.fragment_games, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // rootView is set only between onCreateView and onDestroyView. Clearing the adapter
        // unregisters the destroyed RecyclerView from the adapter, which the fragment keeps.
        if (rootView != null) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.gamesRecyclerView)
            recyclerView.adapter = null
            rootView = null
        }
    }

    override fun onPause() {
        super.onPause()

        (activity as? NavigationHostCallbacks)?.onNavigationLocked()
    }

    override fun onResume() {
        super.onResume()

        (activity as? NavigationHostCallbacks)?.resetNavigation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The screen is logged as "game", and the title comes from the translation key.
        AnalyticsLogger.logScreen(activity, "game")
        (activity as? NavigationHostCallbacks)?.setScreenTitle(TranslationManager.translate("navigation.games"))

        setupRecycler()

        // Tied to viewLifecycleOwner, so updates stop with the view. Each emission goes straight
        // to setCategories, which diffs it against the current list.
        viewModel.getCategories().observe(
            viewLifecycleOwner,
            this::updateCategories
        )
    }

    override fun openGameDetails(gameId: String) {
        showChildFragment(GameDetailsFragment.newInstance(gameId))
    }

    override fun onNavigate() {
        // Same scroll-to-top as onRefresh, but requireView means a view must exist when this is
        // called.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.gamesRecyclerView)
        recyclerView.smoothSnapToPosition(0)
    }

}
