/*
 * Binds game tiles: a Glide-loaded thumbnail, a favorite star, an info icon, a jackpot ticker and
 * a corner label. Taps are reported to the GameTileListener. Each bind fetches the game's ticker
 * LiveData from the JackpotViewModel and attaches a fresh AmountObserver, using the item view's
 * context as lifecycle owner. onViewRecycled detaches that observer so a reused holder stops
 * receiving the previous game's amounts. updateGames diffs the old list against the new one,
 * replaces the backing list and dispatches the changes.
 */
package fortuna.vegas.android.presentation.games

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.banner.JackpotTicker
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.utils.JackpotViewModel
import fortuna.vegas.android.utils.diff.GameDiffCallback
import fortuna.vegas.android.utils.dpToPx
import fortuna.vegas.android.utils.formatBalanceAmount
import fortuna.vegas.android.utils.formatImageThumbnailUrl
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class GamesAdapter(
    private val jackpotViewModel: JackpotViewModel,
    val listener: GameTileListener
) : RecyclerView.Adapter<GamesAdapter.GameViewHolder>(), KoinComponent {
    private val games = ArrayList<Game>()

    /**
     * Resolved lazily through Koin. AmountObserver reads it on every ticker change to choose the
     * market currency.
     */
    private val configurationRepository: ConfigurationRepo by inject()

    private class AmountObserver(
        private val holder: GameViewHolder,
        private val gamesAdapter: GamesAdapter,
        game: Game,
        requestOptions: RequestOptions
    ) : Observer<JackpotTicker?> {
        // Writes the formatted jackpot amount into the holder's ticker. A null ticker leaves the
        // previous text in place.
        override fun onChanged(amountTicker: JackpotTicker?) {
            if (amountTicker != null) {
                holder.ticker.apply {
                    this.text = formatBalanceAmount(
                        amountTicker.amount, this.resources,
                        gamesAdapter.configurationRepository.getMarketCurrency()
                    )
                    invalidate()
                }
            }
        }

    }

    class GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val gameImage: ImageView = view.findViewById(R.id.gameImage)
        val infoIcon: ImageView = view.findViewById(R.id.infoIcon)
        val favoriteIcon: ImageView = view.findViewById(R.id.isFavorite)
        val ticker: TextView = view.findViewById(R.id.ticker)
        val tickerLayout: LinearLayout = view.findViewById(R.id.ticker_layout)
        val labelImage: ImageView = view.findViewById(R.id.labelImage)

        fun bindId(id: String?) {
        }

        /**
         * The holder keeps the LiveData and observer it is currently attached to, so
         * onViewRecycled can detach exactly that pair.
         */
        var liveData: MutableLiveData<JackpotTicker>? = MutableLiveData<JackpotTicker>()
        var observer: Observer<in JackpotTicker>? = null
    }

    override fun onBindViewHolder(
        holder: GameViewHolder,
        position: Int,
    ) {
        val game = games[position]

        // Options are rebuilt on every bind: a center crop, then corners rounded by 3 dp converted
        // to pixels, with thumb_empty shown while the image loads.
        val requestOptions = RequestOptions()
        requestOptions.transforms(
            CenterCrop(),
            RoundedCorners(3.dpToPx())
        )
        requestOptions.placeholder(R.drawable.thumb_empty)

        val itemView = holder.itemView
        val context = itemView.context
        holder.bindId(game.id)
        // Replaces the holder's LiveData with this game's ticker before a new observer is attached
        // below.
        holder.liveData = jackpotViewModel.findTicker(game)

        Glide.with(context)
            .load(game.verticalThumbnailId?.formatImageThumbnailUrl())
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(requestOptions)
            .into(holder.gameImage)

        // The star is set as the view's background, filled when the bound game is a favorite.
        holder.favoriteIcon.background = if (game.isFavorite) ContextCompat.getDrawable(
            context,
            R.drawable.ic_star_filled
        ) else ContextCompat.getDrawable(
            context,
            R.drawable.ic_star
        )

        // game is captured at bind time, so this passes the favorite state as last bound, not a value
        // read on click.
        holder.favoriteIcon.setOnClickListener {
            listener.setGameFavorite(game.id, game.isFavorite)
        }

        holder.infoIcon.setOnClickListener {
            listener.openGameById(game.id)
        }

        holder.gameImage.setOnClickListener {
            // A null urlType or gameCode is sent as an empty string.
            listener.openGameUrl(game.urlType ?: String(), game.gameCode ?: String())
        }

        // A null or empty jackpot code hides the ticker.
        holder.tickerLayout.visibility = when (game.jackpotCode.isNullOrEmpty()) {
            true -> View.GONE
            else -> View.VISIBLE
        }

        // A new observer is created for each bind. The previous one is only removed when the view
        // is recycled.
        holder.observer = AmountObserver(holder, this, game, requestOptions)

        // The item view's context must be a LifecycleOwner, or the cast throws. Updates are
        // delivered only while that owner is at least started.
        holder.observer?.let { holder.liveData?.observe(context as LifecycleOwner, it) }

        // Label priority: a non-empty jackpot code shows the jackpot icon; otherwise newGame, then
        // hot, then popular. For example, an empty code with hot and popular both true shows
        // ic_hot, and no flags clears the image.
        holder.labelImage.apply {
            setImageDrawable(game.jackpotCode?.let { code ->
                if (code.isNotEmpty()) context.getDrawable(R.drawable.ic_game_category_jackpot)
                else null
            } ?: run {
                when {
                    game.newGame -> context.getDrawable(R.drawable.ic_new)
                    game.hot -> context.getDrawable(R.drawable.ic_hot)
                    game.popular -> context.getDrawable(R.drawable.ic_popular)
                    else -> null
                }
            })
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ) = GameViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(
                R.layout.game_category_item,
                parent,
                false
            )
    )

    /**
     * Detaching here keeps a recycled holder from being updated with the old game's jackpot
     * amount.
     */
    override fun onViewRecycled(holder: GameViewHolder) {
        super.onViewRecycled(holder)
        holder.observer?.let {
            holder.liveData?.removeObserver(it)
        }
    }

    fun updateGames(newData: List<Game>) {

        // The callback reads this.games, so the diff is calculated before the list is cleared.
        val diffCB = GameDiffCallback(this.games, newData)
        val diffRes = DiffUtil.calculateDiff(diffCB)

        this.games.clear()
        this.games.addAll(newData)

        diffRes.dispatchUpdatesTo(this@GamesAdapter)
    }

    override fun getItemCount() = games.size
}
