/*
 * Shows favourite games in a grid, or a translated empty-state group when there are none.
 * onViewCreated logs the screen, sets the title, builds a GamesAdapter from the shared jackpot
 * view model with this fragment as tile listener, then observes the FavouritesViewModel LiveData
 * and binds the RecyclerView. Each emitted list switches visibility between the grid and the empty
 * group and is passed to the adapter. Tile callbacks go to BaseGameFragment helpers or open a
 * game-details child fragment.
 */
package fortuna.vegas.android.favourites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.presentation.games.GameTileListener
import fortuna.vegas.android.presentation.games.GamesAdapter
import fortuna.vegas.android.presentation.games.GamesListFragment
import fortuna.vegas.android.gamedetails.GameDetailsFragment
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.navigation.NavigationListener
import fortuna.vegas.android.utils.JackpotViewModel
import fortuna.vegas.android.utils.dpToPx
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.smoothSnapToPosition
import fortuna.vegas.android.utils.translations.TranslationManager

import kotlinx.android.synthetic.main.fragment_favorites.*

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class FavouritesFragment : BaseGameFragment(), NavigationListener, GameTileListener {

    /**
     * Set only between onCreateView and onDestroyView; non-null means there is a view to tear
     * down.
     */
    private var rootView: View? = null
    private val favouritesViewModel: FavouritesViewModel by viewModel()
    private val jackpotViewModel : JackpotViewModel by sharedViewModel()
    /**
     * Recreated in every onViewCreated, so each new view gets a fresh adapter, though the field
     * keeps the old one after the view is gone.
     */
    private var adapter: GamesAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_favorites, container, false)

        return rootView
    }

    //Detach the adapter and clear rootView
    override fun onDestroyView() {
        super.onDestroyView()
        // The null check makes a repeated teardown do nothing, and clearing the adapter unlinks it
        // from the old RecyclerView.
        if (rootView != null) {
            gamesList.adapter = null
            rootView = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsLogger.logScreen(activity, "favorites")
        (activity as? NavigationHostCallbacks)?.setScreenTitle(TranslationManager.translate("navigation.favorites"))
        // The adapter must exist before observeFavourites, because the observer passes lists to it
        // through a null-safe call that would otherwise drop them.
        adapter = GamesAdapter(jackpotViewModel, this)
        observeFavourites()
        showEmptyTexts()
        setupRecycler()
    }

    override fun onNavigate() {
        gamesList.smoothSnapToPosition(0)
    }

    override fun openGameUrl(urlType: String, gameCode: String) = openUrl(urlType, gameCode)

    override fun setGameFavorite(gameId: String, favorite: Boolean) = setFavorite(gameId, favorite)

    override fun openGameById(gameId: String) {
        showChildFragment(GameDetailsFragment.newInstance(gameId))
    }

    private fun setupRecycler() {
        gamesList.layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim)
        gamesList.adapter = adapter
        // spanCount lives in the companion object, so every instance shares it; with 3, games are
        // laid out three per row.
        gamesList.layoutManager = GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)
        gamesList.addItemDecoration(GamesListFragment.SpacingItemDecoration(10.dpToPx()))
    }

    //Shows the favourite games, or the empty state when there are none
    private fun observeFavourites() {
        // Observing with viewLifecycleOwner ends the subscription when the view is destroyed, so a
        // recreated view does not add a second observer.
        favouritesViewModel.getFavouriteGames().observe(viewLifecycleOwner, {
            // A null emission changes nothing and leaves the previous state showing.
            if (it != null) {
                if (it.isNotEmpty()) {
                    groupEmptyFavourites.visibility = View.GONE
                    gamesList.visibility = View.VISIBLE
                    showGames(it)
                } else {
                    groupEmptyFavourites.visibility = View.VISIBLE
                    gamesList.visibility = View.GONE
                }
            }
        })
    }

    private fun showEmptyTexts() {
        favouriteTitle.text = TranslationManager.translate("favourites.nofavourites")
        favouriteDescription.text = TranslationManager.translate("favourites.description")
    }

    private fun showGames(list: List<Game>) {
        adapter?.updateGames(list)
    }

    companion object Factory {
        private var spanCount = 3

        fun newInstance(): BaseGameFragment = FavouritesFragment().apply {
            // An empty Bundle is set so arguments is never null for this fragment.
            arguments = Bundle()
        }
    }
}
