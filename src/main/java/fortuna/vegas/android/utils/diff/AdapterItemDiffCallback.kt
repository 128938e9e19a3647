/*
 * Supplies DiffUtil with the comparison rules for a list of HomeSection items, so a RecyclerView
 * adapter can apply only the changes between two snapshots. Items whose adapter view type is 1 on
 * both sides get special handling: any such pair counts as the same item, and only their content
 * decides whether they changed. When DiffUtil finds a matched pair with differing contents,
 * getChangePayload hands the adapter the new content as a string, so the row can be rebound
 * without a full redraw.
 */
package fortuna.vegas.android.utils.diff

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import fortuna.vegas.android.c.b.v.response.HomeSection

internal class AdapterItemDiffCallback(
    private val oldList: List<HomeSection>,
    private val newList: List<HomeSection>
) : DiffUtil.Callback() {

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    /**
     * Pairs that are not both view type 1 always report equal contents, because areItemsTheSame
     * already required them to be fully equal.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return if (isDiffForPromotions(oldItemPosition, newItemPosition)) {
            oldList[oldItemPosition].content == newList[newItemPosition].content
        } else true
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Any old type-1 item matches any new type-1 item, whatever their positions, so such a row
        // is updated in place rather than removed and re-inserted.
        return if (isDiffForPromotions(oldItemPosition, newItemPosition)) true else oldList[oldItemPosition] == newList[newItemPosition]
    }

    private fun isDiffForPromotions(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return (oldList[oldItemPosition].getAdapterViewType() == 1) && (newList[newItemPosition].getAdapterViewType() == 1)
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val bundle = Bundle()
        val newCategory = newList[newItemPosition]
        // The payload holds only the new item's content, stored as its string form under
        // "content".
        bundle.putString("content", newCategory.content.toString())
        return bundle
    }
}
