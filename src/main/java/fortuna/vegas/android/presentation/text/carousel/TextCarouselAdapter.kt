/*
 * Binds text carousel items into card views for a horizontal RecyclerView. It loads each picture
 * with Glide and fills in the title, text and action label. With more than one item, the count
 * reported is Int.MAX_VALUE and every position is folded back into the list by modulo, so the
 * carousel scrolls without end. A click sends the item's url to the click listener. The width set
 * by the hosting view is handed to each view holder when it is created, and the holder sizes the
 * card from it.
 */
package fortuna.vegas.android.presentation.text.carousel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import fortuna.vegas.android.ResourceIds
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.banner.TextCarouselItem
import fortuna.vegas.android.presentation.carousel.CarouselView
import fortuna.vegas.android.utils.dpToPx
import fortuna.vegas.android.utils.formatImageUrl

class TextCarouselAdapter(
	private val context: Context,
	val items: List<TextCarouselItem>,
) : RecyclerView.Adapter<TextCarouselAdapter.CarouselViewHolder>() {

	private var itemWidth = -1
	var clickListener: CarouselView.CarouselClickListener? = null

	override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
		// The picture is first fitted to the view, then its corners are rounded.
		val requestOptions = RequestOptions().transforms(
			FitCenter(),
			RoundedCorners(dpToPx(10)),
		)

		Glide.with(context)
			.load(items[wrapPosition(position)].pictureId.formatImageUrl())
			.apply(requestOptions)
			.into(holder.imageView)
		holder.titleView.text = items[wrapPosition(position)].title
		holder.descriptionView.text = items[wrapPosition(position)].text
		holder.actionButton.text = items[wrapPosition(position)].actionButton
		holder.itemLayout.setOnClickListener {
			// Uses the position captured at bind time, folded into the list.
			clickListener?.onUrlSelected(items[wrapPosition(position)].url)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder =
		CarouselViewHolder(
			LayoutInflater.from(context)
				.inflate(R.layout.carousel_text_item, parent, false),
			itemWidth,
		)

	// More than one item makes the carousel endless
	override fun getItemCount(): Int = if (items.size > 1) Int.MAX_VALUE else items.size

	fun setItemWidth(itemWidth: Int) {
		this.itemWidth = itemWidth
		notifyDataSetChanged()
	}

	/**
	 * Example: with three items, position 7 gives 7 % 3 = 1, the second item. With one or zero
	 * items the position is used as is.
	 */
	private fun wrapPosition(position: Int) =
		if (items.size > 1) {
			position % items.size
		} else position

	class CarouselViewHolder(view: View, width: Int) : RecyclerView.ViewHolder(view) {

		val imageView: ImageView = view.findViewById(ResourceIds.imageTextCarousel)
		val titleView: TextView = view.findViewById(ResourceIds.titleTextCarousel)
		val descriptionView: TextView = view.findViewById(ResourceIds.descriptionTextCarousel)
		val actionButton: TextView = view.findViewById(ResourceIds.actionButtonTextCarousel)
		val itemLayout: ConstraintLayout = view.findViewById(ResourceIds.carouselTextItem)

		init {
			// -1 means no width has been set, so the layout keeps its own size. Otherwise the
			// height follows from the width and the aspect ratio string: a width of 1000 with a
			// ratio of 2 gives a height of 500.
			if (width != -1) {
				if (width != itemLayout.layoutParams.width) {
					itemLayout.layoutParams.width = width
					itemLayout.layoutParams.height =
						(width / view.context.resources.getString(R.string.carousel_aspect_ratio).toFloat()).toInt()
				}
			}
		}
	}
}
