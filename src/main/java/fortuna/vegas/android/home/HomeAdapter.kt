/*
 * Feeds the home screen list from HomeSection items, choosing one of eight row kinds per section
 * through its adapter view type and binding each row with data the section converts for it.
 * setItems swaps the whole list and dispatches a computed diff. setUserState keeps the user's
 * phase, deposit count and age verification in the adapter itself, and the user status row reads
 * them at bind time rather than from its section. Row clicks are forwarded to the HomeView
 * listener or, for the status banner, to the LoginCallback, and most of them first log a homepage
 * interaction. A partial bind carrying a Bundle payload can swap only the games of a game category
 * row.
 */
package fortuna.vegas.android.home

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.banner.CarouselItem
import fortuna.vegas.android.banner.GameSummary
import fortuna.vegas.android.banner.TextCarouselItem
import fortuna.vegas.android.c.b.v.response.HomeSection
import fortuna.vegas.android.banner.flatTransform
import fortuna.vegas.android.model.Game
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.repositories.games.GamesRepo
import fortuna.vegas.android.presentation.carousel.CarouselView
import fortuna.vegas.android.presentation.categories.CategoriesView
import fortuna.vegas.android.presentation.categories.OnCategoryClickListener
import fortuna.vegas.android.presentation.game.categories.GameCategoryView
import fortuna.vegas.android.presentation.games.GameCategoryListener
import fortuna.vegas.android.login.LoginCallback
import fortuna.vegas.android.presentation.text.carousel.TextCarouselView
import fortuna.vegas.android.utils.diff.AdapterItemDiffCallback
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.locale.LocaleProvider
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HomeAdapter(
    private val listener: HomeView,
    private val loginListener: LoginCallback
) : RecyclerView.Adapter<HomeAdapter.BaseViewHolder>(), KoinComponent {

    /**
     * Single backing list for the item count, the view types and the binds; it is changed only by
     * setItems.
     */
    private val homeItems = ArrayList<HomeSection>()
    /**
     * Resolved lazily through Koin and handed only to jackpot rows, which look up games by id.
     */
    private val gamesRepository: GamesRepo by inject()

    /**
     * Starts as null, so the first setUserState call always differs from it and triggers a
     * refresh.
     */
    var phase: String? = null
        private set

    private var ageVerification: String? = null

    /**
     * Starts at -1, a value distinct from null, so a first call with a null deposit count still
     * compares as changed.
     */
    var depositCount: Int? = -1
        private set

    /**
     * Only a change of phase or deposit count triggers the refresh; ageVerification is stored only
     * when one of those two changed as well.
     */
    fun setUserState(accountBusinessPhase: String, depositCount: Int?, ageVerification: String?) {
        var refresh = false

        if (this.phase != accountBusinessPhase || this.depositCount != depositCount){
            refresh = true
        }

        if (refresh) {
            this.phase = accountBusinessPhase
            this.depositCount = depositCount
            this.ageVerification = ageVerification
            refreshUserStatus()
        }
    }

    /**
     * Rebinds just the user status row when one is present, and falls back to a full data set
     * change when none is found.
     */
    private fun refreshUserStatus() {
        val idx = findUserStatusIndex()
        if (idx == -1) {
            notifyDataSetChanged()
        } else {
            notifyItemChanged(idx)
        }
    }

    // view type 2 is the user status row
    private fun findUserStatusIndex(): Int {
        // Linear scan that returns the first match in list order, so only one status row is
        // refreshed even if the list held more.
        for (j in 0 until itemCount) {
            if (getItemViewType(j) == 2) {
                return j
            }
        }
        return -1
    }

    /**
     * DiffUtil.calculateDiff runs synchronously against the current contents before they are
     * replaced, and the updates are dispatched only after homeItems holds the new list, so the
     * notify calls see the new positions.
     */
    fun setItems(items: List<HomeSection>) {
        val diffCallback = AdapterItemDiffCallback(homeItems, items)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        homeItems.clear()
        homeItems.addAll(items)
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int {
        return homeItems.size
    }

    /**
     * Each view type matched in onCreateViewHolder and onBindViewHolder comes from the section
     * itself.
     */
    override fun getItemViewType(position: Int): Int {
        return homeItems[position].getAdapterViewType()
    }

    /**
     * Types 1 and 6 inflate the same game category layout; only the status row (type 2) gets the
     * LoginCallback instead of the HomeView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            0 -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_carousel, parent, false)
                CarouselViewHolder(v, listener)
            }
            1 -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_game_category, parent, false)
                GameCategoryViewHolder(v, listener)
            }
            4 -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_text_carousel, parent, false)
                TextCarouselViewHolder(v, listener)
            }
            2 -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_user_status, parent, false)
                UserStatusViewHolder(v, loginListener, parent.context)
            }
            3 -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_all_categories, parent, false)
                AllCategoriesViewHolder(v, listener)
            }
            5 -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_footer, parent, false)
                FooterViewHolder(parent.context, v, listener)
            }
            6 -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_game_category, parent, false)
                JackpotCarouselViewHolder(v, listener, gamesRepository)
            }
            7 -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.dialog_google_play_rating, parent, false)
                RatingViewHolder(v, listener)
            }
            else -> throw UninitializedPropertyAccessException("lateinit property viewHolder has not been initialized")
        }
    }

    /**
     * The status row binds the adapter's stored user state rather than its section, and jackpot
     * rows drop null ids before the lookup. A view type with no branch binds nothing.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
       when (holder.itemViewType) {
           1 -> {
               (holder as GameCategoryViewHolder).bind(homeItems[position])
           }
           0 -> {
               (holder as CarouselViewHolder).bind(homeItems[position].convertToCarouselItems())
           }
           4 -> {
               (holder as TextCarouselViewHolder).bind(homeItems[position].convertToTextCarouselItems())
           }
           5 -> {
               (holder as FooterViewHolder).bind()
           }
           2 -> {
               (holder as UserStatusViewHolder).bind(phase, depositCount, ageVerification)
           }
           3 -> {
               (holder as AllCategoriesViewHolder).bind(homeItems[position].convertToCategoriesItems())
           }
           6 -> {
               (holder as JackpotCarouselViewHolder).bind(homeItems[position].convertToJackpotCarouselItems().filterNotNull())
           }
           7 -> {
               (holder as RatingViewHolder).bind()
           }
        }
    }

    /**
     * With no payloads this defers to the two-argument bind. Otherwise only the first payload is
     * read, and it must be a Bundle. Its "content" string replaces just the games of a
     * GameCategoryViewHolder. Any other holder, or a Bundle without "content", receives no bind at
     * all, so the row keeps its old contents.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            var content: String? = null
            val bundle = payloads[0] as Bundle
            if (bundle.getString("content") != null) {
                content = bundle.getString("content")
            }

            if (content != null) {
                when (holder) {
                    is GameCategoryViewHolder -> {
                        holder.bindGames(content)
                    }
                }
            }
        }
    }

    open class BaseViewHolder(view: View): RecyclerView.ViewHolder(view)

    /**
     * Every bind re-fetches the GameCategoryView and installs a new listener, so a recycled holder
     * never keeps the previous section's callbacks.
     */
    class GameCategoryViewHolder(val view: View, val listener: HomeView): BaseViewHolder(view) {
        fun bind(item: HomeSection) {
            view.findViewById<GameCategoryView>(R.id.gameCategoryView).setGames(item.convertToGameItems())
            // A section with a null name shows an empty title, while its category id is passed
            // through unchanged.
            view.findViewById<GameCategoryView>(R.id.gameCategoryView).setCategory(
                item.categoryId,
                item.name ?: ""
            )
            view.findViewById<GameCategoryView>(R.id.gameCategoryView).listener = object : GameCategoryListener {
                override fun openGameUrl(urlType: String, gameCode: String) {
                    listener.openGameUrl(urlType, gameCode)
                }

                override fun openGameDetails(gameId: String) {
                    listener.openGameDetails(gameId)
                }

                // Opening a category is the only action of this row that logs an analytics event
                // before forwarding.
                override fun openCategory(id: String, title: String) {
                    AnalyticsLogger.logHomepageInteraction(itemView.context, "GAME_CATEGORY")
                    listener.openCategory(id, title)
                }

                override fun toggleFavorite(gameId: String, toggle: Boolean) {
                    listener.setGameFavorite(gameId, toggle)
                }
            }
        }

        /**
         * Parses a JSON array of Game objects; the TypeToken keeps the List<Game> element type
         * that Gson would otherwise lose to erasure. The category title and the listener from the
         * last full bind stay in place.
         */
        fun bindGames(games: String) {
            val gameListType = object: TypeToken<List<Game>>() {}.type
            val gameItems = Gson().fromJson<List<Game>>(games, gameListType)
            val gameCategoryView = view.findViewById<GameCategoryView>(R.id.gameCategoryView)
            gameCategoryView.setGames(gameItems)
        }
    }

    class CarouselViewHolder(val view: View, val listener: HomeView): BaseViewHolder(view) {
        fun bind(items: List<CarouselItem>) {
            // The click listener is installed before setData, so it is already in place when the
            // new items are shown.
            view.findViewById<CarouselView>(R.id.carouselView).listener =
                object : CarouselView.CarouselClickListener {
                    override fun onUrlSelected(url: String) {
                        AnalyticsLogger.logHomepageInteraction(itemView.context, "IMAGE_CAROUSEL")
                        listener.openInternalUrl(url)
                    }
                }
            view.findViewById<CarouselView>(R.id.carouselView).setData(items)
        }
    }

    class TextCarouselViewHolder(val view: View, val listener: HomeView): BaseViewHolder(view) {
        fun bind(items: List<TextCarouselItem>) {
            // Unlike the image carousel, the text carousel takes its click listener together with
            // the items in a single call.
            view.findViewById<TextCarouselView>(R.id.textCarouselView).setCarouselItems(items,
                object : CarouselView.CarouselClickListener {
                    override fun onUrlSelected(url: String) {
                        AnalyticsLogger.logHomepageInteraction(itemView.context, "TEXT_CAROUSEL")
                        listener.openInternalUrl(url)
                    }
                })
        }
    }

    class UserStatusViewHolder(
        val view: View,
        val listener: LoginCallback,
        context: Context?
    ) : HomeAdapter.BaseViewHolder(view), KoinComponent {
        private val repository: ConfigurationRepo by inject()

        fun bind(phase: String?, depositCount: Int?, ageVerification: String?) {
            bindUserBanner(phase, depositCount, ageVerification)
        }

        private fun bindUserBanner(phase: String?, depositCount: Int?, ageVerification: String?) {
            // a rule matches when phase and age verification are equal or unset and the deposit count is equal
            val banner = repository.getBanners()?.let { banners ->
                flatTransform(banners)
                    ?.find { rule ->
                        val criteria = listOf(
                            rule.phase == phase || rule.phase == null,
                            rule.ageVerification == ageVerification || rule.ageVerification == null,
                            rule.depositCount == depositCount
                        )

                        // True only when all three criteria hold.
                        !criteria.any { !it }
                    }
            }
            val bannerId = banner?.bannerId
            // No matching rule, or a banner id outside this table, gives null, and the image is
            // then hidden. "aux-full" reuses the temp drawable.
            val drawableId = when (bannerId) {
                "user_banner_temp" -> R.drawable.user_banner_temp
                "user_banner_deposit" -> R.drawable.user_banner_deposit
                "user_banner_login" -> R.drawable.user_banner_login
                "user_banner_expiration" -> R.drawable.user_banner_expiration
                "aux-full" -> R.drawable.user_banner_temp
                else -> null
            }
            setBannerImage(drawableId)
            // The click listener is set even when no banner matched, so a tap always logs the
            // interaction, but it calls onResult only when the banner has a deeplink.
            view.findViewById<ImageView>(R.id.userStateBannerImage).setOnClickListener {
                AnalyticsLogger.logHomepageInteraction(itemView.context, "USER_STATUS")
                banner?.let {
                    it.deeplink?.let { deeplink ->
                        listener.onResult(deeplink)
                    }
                }
            }
        }

        /**
         * Visibility is set on both branches, so a recycled row that earlier showed a banner is
         * hidden again when the new state matches none.
         */
        private fun setBannerImage(drawableId: Int?) {
            val imageView = view.findViewById<ImageView>(R.id.userStateBannerImage)
            if (drawableId != null) {
                imageView.visibility = View.VISIBLE
                imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, drawableId))
            } else {
                imageView.visibility = View.GONE
            }
        }
    }

    class FooterViewHolder(
        private val context: Context?,
        val view: View,
        val listener: HomeView
    ) : BaseViewHolder(view), KoinComponent {
        private val repository: ConfigurationRepo by inject()
        private val configManager: LocaleProvider by inject()

        fun bind() {
            // With a null context nothing in the footer is bound, and the row keeps whatever its
            // layout shows.
            if (context != null) {
                val rulesTextView = view.findViewById<TextView>(R.id.footerMessage)
                // LinkMovementMethod makes links inside the translated HTML clickable. A tap
                // elsewhere on the text opens the game rules URL through the listener.
                rulesTextView.movementMethod = LinkMovementMethod.getInstance()
                rulesTextView.text = Html.fromHtml(TranslationManager.translate(
                    "footer.message"))
                rulesTextView.setOnClickListener {
                    listener.openExternalLink(repository.getGameRulesUrl())
                }
                // The Google Play text is made visible only when the locale provider reports
                // availability and the configured rules enable the footer. Otherwise its
                // visibility is left as it was.
                if (configManager.isAvailable()) {
                    val googleTextView = view.findViewById<TextView>(R.id.footerGoogleMessage)
                    val googleRules = repository.getGooglePlayRules()
                    if (googleRules != null && googleRules.footer) {
                        googleTextView.movementMethod = LinkMovementMethod.getInstance()
                        googleTextView.visibility = View.VISIBLE
                        googleTextView.text = Html.fromHtml(
                            TranslationManager
                                .translate("footer.message.google"))
                    }
                }
                // Each time the repository invokes this callback, a new FooterImageAdapter is
                // created and the image list is made visible.
                repository.onFooterEnabled {
                    val adapter = FooterImageAdapter()
                    val recyclerView = view.findViewById<RecyclerView>(R.id.footerRecyclerView)
                    recyclerView.visibility = View.VISIBLE
                    recyclerView.adapter = adapter
                }
            }
        }
    }

    class JackpotCarouselViewHolder(
        val view: View,
        val listener: HomeView,
        private val gamesRepository: GamesRepo
    ): BaseViewHolder(view), KoinComponent {
        // The lookup of the last bind; a rebind cancels it, so it cannot set another row's games.
        private var lookup: Job? = null

        fun bind(ids: List<String>) {
            // Jackpot rows reuse the game category layout but hide its title and see-all label.
            view.findViewById<GameCategoryView>(R.id.gameCategoryView).findViewById<TextView>(R.id.categoryTitle).visibility = View.GONE
            view.findViewById<GameCategoryView>(R.id.gameCategoryView).findViewById<TextView>(R.id.seeAllLabel).visibility = View.GONE
            // Filled on the IO dispatcher and read only after the switch to Main, in the same
            // coroutine.
            val games: ArrayList<Game> = ArrayList()
            lookup?.cancel()
            val job = SupervisorJob().also { lookup = it }
            val scope = CoroutineScope(job + Dispatchers.IO)
            scope.launch {
                // Games are added in id order and ids with no stored game are skipped. For
                // example, ids [a, b, c] with b unknown give [a, c].
                ids.map {
                    gamesRepository.findGame(it)?.let { game -> games.add(game) }
                }
                // Views are touched only on the main thread; the games and listener are set
                // together once every lookup has finished.
                withContext(Dispatchers.Main) {
                    view.findViewById<GameCategoryView>(R.id.gameCategoryView)
                        .setGames(games)
                    view.findViewById<GameCategoryView>(R.id.gameCategoryView)
                        .listener = object : GameCategoryListener {
                        override fun openGameUrl(urlType: String, gameCode: String) {
                            listener.openGameUrl(urlType, gameCode)
                        }

                        override fun openGameDetails(gameId: String) {
                            listener.openGameDetails(gameId)
                        }

                        // Deliberately empty: this row hides its see-all label, so there is no
                        // category to open.
                        override fun openCategory(id: String, title: String) {
                        }

                        override fun toggleFavorite(gameId: String, toggle: Boolean) {
                            listener.setGameFavorite(gameId, toggle)
                        }
                    }
                }
            }
        }
    }

    class AllCategoriesViewHolder(
        val view: View,
        val listener: HomeView
    ): BaseViewHolder(view) {

        /**
         * Sets the data before the listener; every category tap logs "ALL_CATEGORIES" and then
         * opens that category.
         */
        fun bind(items: List<GameSummary>) {
            view.findViewById<CategoriesView>(R.id.categoriesView).setData(items)
            view.findViewById<CategoriesView>(R.id.categoriesView).listener = object: OnCategoryClickListener {
                override fun onCategoryClick(id: String, title: String) {
                    AnalyticsLogger.logHomepageInteraction(itemView.context,
                        "ALL_CATEGORIES")
                    listener.openCategory(id, title)
                }
            }
        }
    }

    class RatingViewHolder(
        val view: View,
        val listener: HomeView
    ) : BaseViewHolder(view) {
        fun bind() {
            // Forces the rating body visible each time the row is bound, whatever state a recycled
            // view was left in.
            view.findViewById<ConstraintLayout>(R.id.rating_body).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.title).text =
                TranslationManager.translate("google.rating.message")
            view.findViewById<Button>(R.id.rating_ok_button).text =
                TranslationManager.translate("google.rating.ok.button")
            // Closing and the No button both ask the listener to refresh the games; only OK opens
            // the app rating.
            view.findViewById<ImageView>(R.id.rating_close).setOnClickListener { listener.refreshGames() }
            view.findViewById<Button>(R.id.rating_ok_button).setOnClickListener { listener.openRateApp() }
            view.findViewById<Button>(R.id.rating_no_button).text =
                TranslationManager.translate("google.rating.no.button")
            view.findViewById<Button>(R.id.rating_no_button).setOnClickListener { listener.refreshGames() }
        }
    }

}
