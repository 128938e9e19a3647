/*
 * Chooses where a fling in the carousel settles using horizontal speed alone. A speed above 400
 * snaps to the last visible item, a speed below 400 snaps to the first visible one, and exactly
 * 400 keeps the view the base helper would snap to. The layout manager is expected to be a
 * LinearLayoutManager, as the cast below requires.
 */
package fortuna.vegas.android.presentation.carousel

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class CarouselSnapHelper : LinearSnapHelper() {
    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager?,
        velocityX: Int,
        velocityY: Int
    ): Int {
        // Without a scroll-vector provider or a view to snap to, NO_POSITION is returned, so the
        // fling is not snapped to a target.
        if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider) return RecyclerView.NO_POSITION
        val currentView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION

        val linearLayoutManager = layoutManager as LinearLayoutManager
        val firstVisible: Int = linearLayoutManager.findFirstVisibleItemPosition()

        val isRightDirection = velocityX > 400
        val lastVisible: Int = linearLayoutManager.findLastVisibleItemPosition()

        var requestedPosition = linearLayoutManager.getPosition(currentView)

        // Handle right direction
        if (isRightDirection) {
            requestedPosition = lastVisible
        } else if (velocityX < 400) {
            requestedPosition = firstVisible
        }

        return requestedPosition.takeIf { it != -1 } ?: RecyclerView.NO_POSITION
    }
}
