/*
 * A LinearSnapHelper that aligns items by their left edges instead of their centers.
 */
package fortuna.vegas.android.presentation.categories

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Snaps a horizontal grid of [spanCount] rows so that a column starts at the list's start padding.
 */
class OffsetSnapHelper(private val spanCount: Int) : LinearSnapHelper() {

    /**
     * Returns horizontal distance only, so targetView's left edge meets the start padding. For
     * example, left 130 with padding 16 scrolls 114.
     */
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray =
        intArrayOf(layoutManager.getDecoratedLeft(targetView) - layoutManager.paddingLeft, 0)

    /**
     * Only attached children whose adapter position is a multiple of spanCount qualify, which is
     * the first cell of each column. The one nearest the padding wins, or null if there is none.
     */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? =
        (0 until layoutManager.childCount).mapNotNull { layoutManager.getChildAt(it) }
            .filter { layoutManager.getPosition(it) % spanCount == 0 }
            .minByOrNull { abs(layoutManager.getDecoratedLeft(it) - layoutManager.paddingLeft) }
}
