/*
 * Shows a row of footer logos read from configuration, and tapping one opens its link. At
 * construction the adapter injects the repository through Koin, reads the footer map once and
 * turns the known keys into drawable and url pairs. That list never changes afterwards, so item
 * count and binding both rely on it. openLink launches the view intent with the context captured
 * in onCreateViewHolder.
 */
package fortuna.vegas.android.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.configuration.ConfigurationRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FooterImageAdapter() : RecyclerView.Adapter<FooterImageAdapter.FooterViewHolder>(), KoinComponent {
    private var context: Context? = null

    private val repository: ConfigurationRepo by inject()

    /**
     * Evaluated during construction, which resolves the injected repository at once, so Koin must
     * already be started when the adapter is created; a null footer becomes an empty map and so an
     * empty list.
     */
    private val footerLinks = repository.getFooter() ?: emptyMap()

    data class FooterImage(@DrawableRes val drawable: Int, val url: String?)

    /**
     * Items keep the map's iteration order, and keys other than the four handled ones are dropped,
     * so a map with "joc" and "foo" yields one item.
     */
    private val footerImages: List<FooterImage> = buildList {
        footerLinks.forEach { (key, url) ->
            when (key) {
                "joc" -> add(FooterImage(R.drawable.ic_footer_joc, url))
                "anpc" -> add(FooterImage(R.drawable.ic_footer_anpc, url))
                "onjn" -> add(FooterImage(R.drawable.ic_footer_onjn, url))
                "18plus" -> add(FooterImage(R.drawable.ic_footer_plus18, url))
            }
        }
    }



    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.footerImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_footer_image, parent, false)
        return FooterViewHolder(view)
    }

    override fun onBindViewHolder(holder: FooterViewHolder, position: Int) {
        // position indexes footerImages directly, which holds because getItemCount returns that
        // list's size.
        val footerImage = footerImages[position]
        holder.imageView.setImageDrawable(
            ContextCompat.getDrawable(holder.imageView.context, footerImage.drawable)
        )

        holder.imageView.setOnClickListener {
            // With a null url the image still takes clicks, but a tap does nothing.
            footerImage.url?.let { url ->
                openLink(url)
            }
        }
    }

    override fun getItemCount(): Int = footerImages.size

    private fun openLink(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Uses the parent context saved in onCreateViewHolder; the call is skipped while that
        // context is null.
        context?.startActivity(intent)
    }
}
