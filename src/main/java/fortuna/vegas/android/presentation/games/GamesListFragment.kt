/*
 * Shows the games of one category in a grid and keeps the screen title set to that category's
 * name. The category id goes into the arguments in newInstance and is read back when the data is
 * observed. onCreateView inflates the layout only once and reuses it. onViewCreated builds the
 * list once, then observes the repository while the view is alive. Tile actions from the adapter
 * are passed on to the base fragment.
 */
package fortuna.vegas.android.presentation.games

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.presentation.main.RefreshListener
import fortuna.vegas.android.gamedetails.GameDetailsFragment
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.utils.JackpotViewModel
import fortuna.vegas.android.utils.dpToPx
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.smoothSnapToPosition
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class GamesListFragment : BaseGameFragment(), RefreshListener, GameTileListener {

    private val gamesRepository: GamesRepo by inject()
    private var adapter: GamesAdapter? = null
    private var rootView: View? = null

    /**
     * newInstance stores the id under the same key that observeData reads, so the two keys must
     * stay equal.
     */
    companion object {
        fun newInstance(id: String): GamesListFragment {
            return GamesListFragment().apply {
                arguments = Bundle().apply { putString("game_category_id", id) }
            }
        }
    }

    private val sharedViewModel: JackpotViewModel by sharedViewModel()

    /**
     * This must run after onCreateView has returned, because view!! needs a view to exist.
     */
    private fun setupRecyclerView() {
        // The adapter check keeps setup to a single run per fragment. The reused root view keeps
        // its adapter and decoration, so a second run would add another spacing decoration.
        if (context != null && adapter == null) {
            adapter = GamesAdapter(sharedViewModel, this@GamesListFragment)
            view!!.findViewById<RecyclerView>(R.id.recycler_view_list).apply {
                // The 10 dp gap is turned into pixels for the current screen density.
                addItemDecoration(SpacingItemDecoration(dpToPx(10)))
                // The label is needed because a plain adapter inside apply would mean the
                // RecyclerView's own property.
                adapter = this@GamesListFragment.adapter
                layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim)
                // The column count comes from a resource, so it can differ by device
                // configuration.
                layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.games_list_columns), RecyclerView.VERTICAL, false)
            }
        }
    }

    private fun observeData() {
        // If there is no category id, nothing is observed and the list stays empty.
        arguments?.getString("game_category_id")?.let {
            // These observers are tied to the view lifecycle, so they are removed in onDestroyView
            // and added again on the next onViewCreated. A null list is ignored.
            gamesRepository.getGamesByCategory(it).observe(viewLifecycleOwner, Observer { games ->
                games?.let { adapter?.updateGames(it) }
            })
            // The title is set only if the host activity implements NavigationHostCallbacks.
            gamesRepository.getCategoryName(it).observe(viewLifecycleOwner, Observer {
                (activity as? NavigationHostCallbacks)?.setScreenTitle(it)
            })
        }
    }

    override fun openGameUrl(urlType: String, gameCode: String) {
        openUrl(urlType, gameCode)
    }

    override fun setGameFavorite(gameId: String, isFavorite: Boolean) {
        setFavorite(gameId, isFavorite)
    }

    override fun openGameById(gameId: String) {
        showChildFragment(GameDetailsFragment.newInstance(gameId))
    }

    /**
     * A refresh does not reload anything; it only scrolls the list back to the first item.
     */
    override fun onRefresh() {
        view?.findViewById<RecyclerView>(R.id.recycler_view_list)?.smoothSnapToPosition(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Third-party tickers are refreshed each time a view is requested, even when the cached
        // view is reused.
        sharedViewModel.refreshThirdPartyTickers()
        // The view is inflated only once and returned on every later call. This keeps the scroll
        // position and adapter when the fragment comes back from the back stack.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_games_list, container,false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsLogger.logScreen(activity, "categories")
        setupRecyclerView()
        observeData()
        (activity as? NavigationHostCallbacks)?.setScreenTitle(arguments?.getString("game_list_title"))

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only the bottom of each item gets space; the other edges keep zero offset.
     */
    class SpacingItemDecoration(private val bottomSpacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.bottom = bottomSpacing
        }
    }

}
