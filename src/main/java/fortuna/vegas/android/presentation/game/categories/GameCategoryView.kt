/*
 * Shows one game category as a titled, horizontally snapping list of game tiles and forwards taps
 * on tiles and on the title to an outside GameCategoryListener. The caller fills it through
 * setCategory and setGames, and the adapter reports tile actions back through the GameTileListener
 * overrides. Both view models come from the hosting activity, so the view must be created with a
 * FragmentActivity context. The "see all" label is translated again whenever the selected language
 * changes.
 */
package fortuna.vegas.android.presentation.game.categories

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.presentation.games.GameCategoryListener
import fortuna.vegas.android.presentation.games.GameTileListener
import fortuna.vegas.android.presentation.games.GamesAdapter
import fortuna.vegas.android.presentation.main.LanguageViewModel
import fortuna.vegas.android.utils.JackpotViewModel
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.android.synthetic.main.game_category_view.view.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.component.KoinComponent

class GameCategoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), KoinComponent, GameTileListener {

    /**
     * Activity-scoped, so every category view in the same activity shares one instance.
     */
    private val jackpotViewModel: JackpotViewModel = (context as FragmentActivity).getViewModel()
    private val languageViewModel: LanguageViewModel = (context as FragmentActivity).getViewModel()

    private val adapter: GamesAdapter
    private var categoryId = ""

    // Inflated content, released when detached from window
    private var contentView: View? = null

    var listener: GameCategoryListener? = null

    init {
        // Must run before the synthetic view references below, which resolve against the inflated
        // children.
        contentView = inflate(context, R.layout.game_category_view, this)

        categoryTitle.setOnClickListener {
            // Open category details
            listener?.openCategory(categoryId, categoryTitle.text.toString())
        }

        refreshSeeAllLabel()
        // Observed with the activity as lifecycle owner, so updates stop when the activity is
        // destroyed, not when this view detaches.
        languageViewModel.getSelectedLanguage().observe((context as LifecycleOwner), Observer<String> {
            refreshSeeAllLabel()
        })

        adapter = GamesAdapter(jackpotViewModel, this)
        rvGames.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvGames.adapter = adapter
        // attachToRecyclerView throws if the RecyclerView already has a fling listener, so the
        // listener is cleared first.
        LinearSnapHelper().apply { rvGames.onFlingListener = null }.attachToRecyclerView(rvGames)
    }

    private fun refreshSeeAllLabel() {
        seeAllLabel.text = TranslationManager.translate("see.all")
    }

    fun setCategory(id: String?, title: String) {
        // Set category id, will be used on click
        categoryId = id ?: ""
        categoryTitle.text = title
    }

    fun setGames(games: List<Game>) {
        adapter.updateGames(games)
    }

    /**
     * Tile events are dropped while listener is null.
     */
    override fun openGameById(gameId: String) {
        listener?.openGameDetails(gameId)
    }

    override fun setGameFavorite(gameId: String, markFavorite: Boolean) {
        listener?.toggleFavorite(gameId, markFavorite)
    }

    override fun openGameUrl(urlType: String, gameCode: String) {
        listener?.openGameUrl(urlType, gameCode)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (contentView != null) {
            contentView = null
        }
    }
}
