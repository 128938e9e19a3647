/*
 * Diffs lists of CategoryWrapper, matching categories by id and treating a category as changed
 * when its games' favourite flags differ. For a changed category, the payload carries the new game
 * list as JSON, so the adapter can update the games without rebuilding the row.
 */
package fortuna.vegas.android.utils.diff

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import com.google.gson.Gson
import fortuna.vegas.android.banner.CategoryWrapper

/**
 * The constructor takes the new list first and the old list second, unlike the other callbacks
 * here.
 */
class CategoryDiffCallback(
    private val newList: List<CategoryWrapper>,
    private val oldList: List<CategoryWrapper>
) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // If the two whole lists differ in size, every matched category is reported as changed,
        // even when its games are the same.
        if (newList.size == oldList.size) {
            if (newList[newItemPosition].games.size == oldList[oldItemPosition].games.size) {
                val mutableList = ArrayList<Boolean>()
                // Games are compared by index. For example, with 3 games on each side where only
                // game 2's favourite flag flipped, the flags compare true, false, true, so the
                // method returns false.
                newList[newItemPosition].games.forEachIndexed { index, _ ->
                    mutableList.add(newList[newItemPosition].games[index].isFavorite == oldList[oldItemPosition].games[index].isFavorite)
                }
                // A category with no games on either side counts as unchanged.
                return mutableList.isEmpty() || mutableList.all { it }
            }
        }
        return false
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = newList[newItemPosition].category.id == oldList[oldItemPosition].category.id

    override fun getNewListSize() = newList.size

    override fun getOldListSize() = oldList.size

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
        val bundle = Bundle()
        val newCategory = newList[newItemPosition]
        bundle.putString("games_bundle", Gson().toJson(newCategory.games))
        return bundle
    }
}
