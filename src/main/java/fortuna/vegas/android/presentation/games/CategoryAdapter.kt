/*
 * Shows a vertical list of game categories, each row a GameCategoryView holding that category's
 * games, and forwards each row's taps to the listener given at construction. setCategories diffs
 * the new list against the held one, swaps the contents and then dispatches the changes, so the
 * backing list is already current when RecyclerView rebinds. A bind with a Bundle payload replaces
 * only the row's games, parsed from a JSON string under "games_bundle". A bind with no payload
 * falls through to the full bind.
 */
package fortuna.vegas.android.presentation.games

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.banner.CategoryWrapper
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.presentation.game.categories.GameCategoryView
import fortuna.vegas.android.utils.diff.CategoryDiffCallback

class CategoryAdapter(
    val listener: GameCategoryListener,
    private val hideSeeAll: Boolean
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    private val categories: MutableList<CategoryWrapper> = mutableListOf()

    /**
     * A named subclass keeps the List<Game> type argument at runtime, so Gson builds Game objects
     * instead of generic maps.
     */
    private class GamesListTypeToken: TypeToken<List<Game>>()

    class CategoryViewHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view) {
        val categoryView: GameCategoryView = view.findViewById(R.id.gameCategoryItemView)

        fun bindGames(games: String) {
            val gson = Gson()
            val gameItems = gson.fromJson<List<Game>>(games, GamesListTypeToken().type)
            categoryView.setGames(gameItems)
        }
    }

    override fun onBindViewHolder(
        holder: CategoryViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Without payloads, the superclass version calls the two-argument onBindViewHolder, which
        // does a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is read, and it is cast to Bundle. Without a games_bundle
            // string, the row is left as it was.
            val bundle = payloads[0] as Bundle
            if (bundle.getString("games_bundle") != null) {
                holder.bindGames(bundle.getString("games_bundle")!!)
            }
        }
    }

    override fun onBindViewHolder(
        holder: CategoryViewHolder,
        position: Int,
    ) {
        val item = categories[position]

        // A null category name skips setCategory, but the games below are still set.
        item.category.name?.let {
            holder.categoryView.setCategory(
                item.category.id,
                it
            )
        }
        holder.categoryView.setGames(item.games)

        // hideSeeAll is fixed for the adapter's lifetime, so no row ever needs the label made
        // visible again.
        if (hideSeeAll) {
            val seeAllView = holder.categoryView.findViewById<TextView>(R.id.seeAllLabel)
            seeAllView.visibility = View.GONE
        }

        // A new listener is set on each bind and captures this row's item. openCategory ignores
        // the name passed in and sends the captured category's name, dropping the call when that
        // name is null.
        holder.categoryView.listener = object : GameCategoryListener {
            override fun openGameUrl(
                urlType: String,
                gameCode: String,
            ) {
                listener.openGameUrl(urlType, gameCode)
            }

            override fun toggleFavorite(
                gameId: String,
                favorite: Boolean,
            ) {
                listener.toggleFavorite(gameId, favorite)
            }

            override fun openCategory(
                id: String,
                name: String,
            ) {
                item.category.name?.let {
                    listener.openCategory(id, it)
                }
            }

            override fun openGameDetails(gameId: String) {
                listener.openGameDetails(gameId)
            }

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ) = CategoryViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(
                R.layout.games_category_item,
                parent,
                false
            )
    )

    fun setCategories(newCategories: List<CategoryWrapper>) {
        // The callback holds a reference to this.categories, so the diff must be computed before
        // the list is cleared below.
        val diffCB = CategoryDiffCallback(newCategories, this.categories)
        val diffRes = DiffUtil.calculateDiff(diffCB)

        this.categories.clear()
        this.categories.addAll(newCategories)

        diffRes.dispatchUpdatesTo(this@CategoryAdapter)
    }

    override fun getItemCount() = categories.size
}
