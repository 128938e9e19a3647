/*
 * Hosts the carousel list and turns it into a self-advancing banner. setData builds the adapter
 * and layout manager, moves to the middle of the endless list and starts a timer that scrolls one
 * item every four seconds. Dragging stops the timer and coming to rest starts it again, and the
 * registered lifecycle handler does the same on pause and resume. Child views are looked up once
 * and then kept in a cache.
 */
package fortuna.vegas.android.presentation.carousel

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fortuna.vegas.android.ResourceIds
import fortuna.vegas.android.banner.CarouselItem
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.utils.lifecycle.observers.customview.CustomViewHandler
import fortuna.vegas.android.utils.lifecycle.observers.customview.CustomViewLifecycleObserver

class CarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), CustomViewHandler {
    interface CarouselClickListener {
        fun onUrlSelected(url: String)
    }

    private var adapter: CarouselAdapter? = null
    /**
     * True while the timer runnable is posted; start and stop both check it, so the runnable is
     * never queued twice.
     */
    private var autoScrolling = false
    private var layoutManager: LinearLayoutManager? = null
    var listener: CarouselClickListener? = null

    private val viewCache = HashMap<Int, View?>()

    /**
     * Posts itself again after each step, so a single post keeps the carousel moving until
     * stopAutoScroll removes it or the flag turns false.
     */
    private val autoScrollRunnable: Runnable = object : Runnable {
        override fun run() {
            if (autoScrolling) {
                scrollToNextItem()
                this@CarouselView.postDelayed(this, AUTO_SCROLL_DELAY)
            }
        }
    }

    private val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                // Settling after a fling or smooth scroll is ignored; only the idle and dragging
                // states change the timer.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        startAutoScroll()
                    }

                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        stopAutoScroll()
                    }

                    else -> {}
                }
            }
        }

    init {
        inflate(context, R.layout.carousel_view, this)
        val snapHelper = CarouselSnapHelper()
        // The snap helper is attached here, before any layout manager exists; setData sets the
        // layout manager later.
        snapHelper.attachToRecyclerView(findCachedView(ResourceIds.rvCarousel) as RecyclerView?)
        CustomViewLifecycleObserver.addHandler(this)
    }

    private fun scrollToNextItem() {
        if (adapter != null) {
            val position = layoutManager?.findFirstVisibleItemPosition() ?: 0
            val itemCount = adapter!!.items.size
            // The first visible adapter position is compared with the list size, not with the
            // position modulo the size. When they match, the list scrolls to position 0; otherwise
            // it moves one item on.
            if (position == itemCount - 1) {
                (findCachedView(ResourceIds.rvCarousel) as RecyclerView).smoothScrollToPosition(0)
            } else {
                (findCachedView(ResourceIds.rvCarousel) as RecyclerView).smoothScrollToPosition(position + 1)
            }
        }
    }

    private fun setItemWidth() {
        if (adapter != null) adapter?.setItemWidth(
            screenWidth - resources.getDimension(R.dimen.homepage_padding).toInt() * 2
        )
    }

    private val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    fun startAutoScroll() {
        if (!autoScrolling) {
            postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY)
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

    /**
     * The listener is handed to the adapter only here, so set it before calling this; later
     * changes to listener do not reach the adapter.
     */
    fun setData(carouselItems: List<CarouselItem>) {
        adapter = CarouselAdapter(context, carouselItems)
        // Width is set before the adapter is attached, so the first holders are already created at
        // the right size.
        setItemWidth()

        layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        (findCachedView(ResourceIds.rvCarousel) as RecyclerView).layoutManager = layoutManager
        (findCachedView(ResourceIds.rvCarousel) as RecyclerView).adapter = adapter
        // Starting in the middle leaves room to scroll either way. Int.MAX_VALUE / 2 is
        // 1073741823, which with three items maps to item 0.
        val initialPosition = Int.MAX_VALUE / 2
        (findCachedView(ResourceIds.rvCarousel) as RecyclerView).scrollToPosition(initialPosition)
        (findCachedView(ResourceIds.rvCarousel) as RecyclerView).addOnScrollListener(scrollListener)
        startAutoScroll()
        adapter?.setListener(listener)
    }

    fun findCachedView(id: Int): View? {
        // getOrPut treats a stored null as missing, so an id that finds no view is searched for
        // again on every call.
        return viewCache.getOrPut(id) { findViewById<View>(id) }
    }

    companion object {
        private const val AUTO_SCROLL_DELAY = 4000L
    }
}
