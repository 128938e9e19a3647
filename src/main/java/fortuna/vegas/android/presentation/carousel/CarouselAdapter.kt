/*
 * Feeds a horizontal carousel from a list of items and makes it look endless: it reports a huge
 * item count and maps each position back onto the list with a modulo. The owning view sets the
 * item width, which is fixed into each holder when the holder is created. It also sets the click
 * listener, which is read at click time. Images are loaded with Glide into fit-centred views with
 * rounded corners.
 */
package fortuna.vegas.android.presentation.carousel

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import fortuna.vegas.android.ResourceIds
import fortuna.vegas.android.banner.CarouselItem
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.presentation.carousel.CarouselView.CarouselClickListener
import fortuna.vegas.android.utils.formatImageUrl
import fortuna.vegas.android.utils.getAliveActivity
import fortuna.vegas.android.utils.px

class CarouselAdapter(private val context: Context?, items: List<CarouselItem>) :
    RecyclerView.Adapter<CarouselAdapter.ViewHolder>() {
    var items: List<CarouselItem>
        private set
    private var listener: CarouselClickListener? = null
    /**
     * -1 means no width has been set yet, and holders then keep the size from the layout file.
     */
    private var itemWidth = -1

    init {
        this.items = items
    }

    class ViewHolder(itemView: View, itemWidth: Int) :
        RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(ResourceIds.imageCarousel)
        private val rootLayout: LinearLayout = itemView.findViewById(ResourceIds.root)

        init {
            // Height follows an aspect ratio read from a string resource: for a width of 1000 and
            // a ratio of "2", the root becomes 1000 by 500.
            if (itemWidth != -1 && itemWidth != rootLayout.layoutParams.width) {
                rootLayout.layoutParams.width = itemWidth
                rootLayout.layoutParams.height = (itemWidth /
                        itemView.context.resources.getString(R.string.carousel_aspect_ratio).toFloat()).toInt()
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.carousel_item, parent, false)
        // The width is read as it stands when the holder is created, because holders size
        // themselves only in their init block.
        return ViewHolder(view, itemWidth)
    }

    fun setItemWidth(itemWidth: Int) {
        this.itemWidth = itemWidth
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val options =
            RequestOptions().transforms(FitCenter(), RoundedCorners(10.px))
        // The cast needs context to be an Activity or null. With null or an activity that is no
        // longer alive, nothing is loaded, and Glide is given the application context rather than
        // the activity.
        getAliveActivity(context as Activity?)?.let {
            Glide.with(it.applicationContext).load(items[position % items.size].pictureId.formatImageUrl())
                .apply(options).into(holder.imageView)
        }
        // The listener is looked up on each click, so a listener set after binding still receives
        // the item's url.
        holder.imageView.setOnClickListener {
            getListener()?.onUrlSelected(items[position % items.size].url)
        }
    }

    override fun getItemCount(): Int {
        // Int.MAX_VALUE stands for an endless list: with three items, position 7 shows item 7 % 3
        // = 1. An empty list reports 0, so the modulo in onBindViewHolder never divides by zero.
        return if (!items.isEmpty()) Int.MAX_VALUE else 0
    }

    fun getListener(): CarouselClickListener? {
        return listener
    }

    fun setListener(
        listener: CarouselClickListener?
    ) {
        this.listener = listener
    }
}
