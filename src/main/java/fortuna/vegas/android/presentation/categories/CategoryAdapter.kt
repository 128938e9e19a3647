/*
 * A RecyclerView adapter over a fixed list of nullable GameSummary items. Each tile shows the name
 * and a picture loaded with Glide, and a tap forwards the id and name to the listener given to
 * setClickListener. setItemWidth overrides the inflated width of every tile and rebinds them all.
 */
package fortuna.vegas.android.presentation.categories

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import fortuna.vegas.android.banner.GameSummary
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.utils.formatImageUrl

/**
 * Tiles of the all-categories grid: picture and name; a tap reports the category.
 */
class CategoryAdapter(private val context: Context, private val items: List<GameSummary?>) :
    RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    /**
     * Null until setClickListener is called; taps before that do nothing.
     */
    private var listener: OnCategoryClickListener? = null

    /**
     * -1 keeps the width of the item layout.
     */
    private var itemWidth = -1

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.categoryImage)
        val nameView: TextView = view.findViewById(R.id.categoryName)
    }

    fun setClickListener(listener: OnCategoryClickListener) {
        this.listener = listener
    }

    /**
     * Sets the tile width, so that the grid shows a set number of columns.
     */
    fun setItemWidth(itemWidth: Int) {
        this.itemWidth = itemWidth
        // A full rebind is needed because the width is applied only in onBindViewHolder.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.category_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The width is written into the recycled holder's own layout params, so setting -1 later
        // does not restore the layout width on holders already bound.
        if (itemWidth != -1) holder.itemView.layoutParams.width = itemWidth
        holder.nameView.text = item?.name
        // A null item binds a null name and a null image load, so its tile shows no text and no
        // picture.
        Glide.with(context).load(item?.imageUrl?.formatImageUrl()).into(holder.imageView)
        holder.itemView.setOnClickListener {
            // The item is captured at bind time, and a null item's tap does nothing.
            item?.let { listener?.onCategoryClick(it.id, it.name) }
        }
    }

    override fun getItemCount(): Int = items.size
}
