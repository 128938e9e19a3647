/*
 * Hosts a horizontal, snapping RecyclerView of text carousel cards and scrolls it forward on its
 * own every 4 seconds. setCarouselItems builds the adapter and sizes the cards to the screen width
 * less the page padding. With more than one item, it also jumps to the middle of the endless list
 * before starting the timer. The timer is a self-reposting runnable gated by autoScrolling. A user
 * drag stops it and an idle scroll state restarts it, and the resume and pause handler calls do
 * the same for the lifecycle.
 */
package fortuna.vegas.android.presentation.text.carousel

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fortuna.vegas.android.ResourceIds
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.banner.TextCarouselItem
import fortuna.vegas.android.presentation.carousel.CarouselSnapHelper
import fortuna.vegas.android.presentation.carousel.CarouselView
import fortuna.vegas.android.utils.lifecycle.observers.customview.CustomViewHandler
import fortuna.vegas.android.utils.lifecycle.observers.customview.CustomViewLifecycleObserver

class TextCarouselView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyle: Int = 0,
) : ConstraintLayout(context, attrs, defStyle), CustomViewHandler {

	/**
	 * Uses the system display width, not this view's measured width.
	 */
	private val screenWidth: Int
		get() {
			val metrics = Resources.getSystem().displayMetrics
			return metrics.widthPixels
		}
	/**
	 * While autoScrolling is set, it reposts itself 4 s after each step. stopAutoScroll both
	 * clears the flag and removes the pending post.
	 */
	private val autoScrollRunnable = object : Runnable {

		override fun run() {
			if (autoScrolling) {
				scrollToNext()
				this@TextCarouselView.postDelayed(this, 4000L)
			}
		}
	}
	private val scrollListener = ScrollListener()
	private var autoScrolling = false
	private var layoutManager: LinearLayoutManager? = null
	private lateinit var adapter: TextCarouselAdapter

	init {
		inflate(context, R.layout.carousel_text_view, this)
		CarouselSnapHelper().attachToRecyclerView(findViewById(ResourceIds.rvTextCarousel))

		// Registered as a handler, so resume and pause below start and stop the timer.
		CustomViewLifecycleObserver.addHandler(this)
	}

	fun setCarouselItems(carouselItems: List<TextCarouselItem>, clickListener: CarouselView.CarouselClickListener?) {
		adapter = TextCarouselAdapter(context, carouselItems)
		// Must follow the adapter assignment, because it writes the width to the adapter.
		updateItemWidth()

		layoutManager =
			LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
		findViewById<RecyclerView>(ResourceIds.rvTextCarousel).let {
			it.layoutManager = layoutManager
			it.adapter = adapter
		}
		if (carouselItems.size > 1) {
			// Start in the middle of the endless list so it can be scrolled both ways
			findViewById<RecyclerView>(ResourceIds.rvTextCarousel).scrollToPosition(Int.MAX_VALUE / 2)
		}

		findViewById<RecyclerView>(ResourceIds.rvTextCarousel).addOnScrollListener(scrollListener)

		// The click listener is set after this call, but it is read only when a card is clicked,
		// so every card still gets it.
		startAutoScroll()
		adapter.clickListener = clickListener
	}


	fun startAutoScroll() {
		// Does nothing until setCarouselItems has set the adapter. A single item never
		// auto-scrolls. The flag stops the runnable being posted twice.
		if (::adapter.isInitialized && adapter.items.size > 1 && !autoScrolling) {
			postDelayed(autoScrollRunnable, 4000L)
			autoScrolling = true
		}
	}

	fun stopAutoScroll() {
		if (autoScrolling) {
			removeCallbacks(autoScrollRunnable)
			autoScrolling = false
		}
	}

	override fun resume() {
		startAutoScroll()
	}

	override fun pause() {
		stopAutoScroll()
	}

	private fun scrollToNext() {
		// Falls back to 0 if no layout manager is set. At the last index it jumps back to 0;
		// otherwise it moves one card forward.
		val currentPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
		if (currentPosition == adapter.items.size - 1) {
			findViewById<RecyclerView>(ResourceIds.rvTextCarousel).smoothScrollToPosition(0)
		} else {
			findViewById<RecyclerView>(ResourceIds.rvTextCarousel).smoothScrollToPosition(currentPosition + 1)
		}
	}

	private fun updateItemWidth() {
		val padding = resources.getDimension(R.dimen.homepage_padding).toInt()
		// Example: a 1080 px screen with 16 px padding gives cards 1080 - 32 = 1048 px wide.
		val itemWidth = screenWidth - padding * 2
		adapter.setItemWidth(itemWidth)
	}

	/**
	 * A drag stops the timer. When scrolling settles, even after the timer's own smooth scroll,
	 * startAutoScroll runs again, and the flag keeps it from posting a second runnable.
	 */
	private inner class ScrollListener : RecyclerView.OnScrollListener() {

		override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
			super.onScrollStateChanged(recyclerView, newState)
			when (newState) {
				RecyclerView.SCROLL_STATE_IDLE -> {
					startAutoScroll()
				}
				RecyclerView.SCROLL_STATE_DRAGGING -> {
					stopAutoScroll()
				}
 			}
		}
	}
}
