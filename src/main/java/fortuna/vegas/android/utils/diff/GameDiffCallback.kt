/*
 * Diffs game lists. Games are matched by id, and a matched game counts as changed only when its
 * favourite flag differs.
 */
package fortuna.vegas.android.utils.diff

import androidx.recyclerview.widget.DiffUtil
import fortuna.vegas.android.model.Game

class GameDiffCallback(
    private val oldList: List<Game>,
    private val newList: List<Game>)
    : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].isFavorite == newList[newItemPosition].isFavorite

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].id == newList[newItemPosition].id

    override fun getNewListSize() = newList.size

    override fun getOldListSize() = oldList.size
}
