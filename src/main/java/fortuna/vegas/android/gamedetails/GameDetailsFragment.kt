/*
 * Shows one game's details: the id passed through newInstance arguments goes to the view model,
 * whose LiveData then fills the title, image, description and favourite star. The play and demo
 * buttons read the current game value on click and pass its URLs and code on, using empty strings
 * before any data arrives. Button labels come from TranslationManager and are bound again whenever
 * the selected language changes. Entry animations slide the image and buttons in, then fade in the
 * name and description.
 */
package fortuna.vegas.android.gamedetails

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.configuration.ConfigurationRepo
import fortuna.vegas.android.presentation.main.LanguageViewModel
import fortuna.vegas.android.animation.AnimationFactory
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.formatImageUrl
import fortuna.vegas.android.utils.doOnAnimationEnd
import fortuna.vegas.android.utils.keyboard.WindowViewModel
import fortuna.vegas.android.utils.translations.TranslationManager
import kotlinx.android.synthetic.main.fragment_game_details.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class GameDetailsFragment(): BaseGameFragment() {
    companion object FragmentFactory {
        /**
         * The id is stored under the same "game_id" key that onViewCreated reads; a fragment
         * created without this factory never loads a game.
         */
        fun newInstance(gameId: String): BaseGameFragment {
            val fragment = GameDetailsFragment()
            val bundle = Bundle()
            bundle.putString("game_id", gameId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val gameDetailsViewModel: GameDetailsViewModel by viewModel()
    private val keyboardHelper: WindowViewModel by viewModel()
    private val mainViewModel: LanguageViewModel by sharedViewModel()
    private val configurationRepo: ConfigurationRepo by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsLogger.logScreen(activity, "game_details")
        (activity as? NavigationHostCallbacks)?.onNavigationUnlocked()
        // The token is attached only when some view in the activity currently holds focus.
        activity?.currentFocus?.windowToken?.run {
            keyboardHelper.attachWindowToken(this)
        }
        // The demo button is only ever made visible here; nothing in this fragment hides it again.
        configurationRepo.onDemoButtonEnabled {
            btnDemo.visibility = View.VISIBLE
        }
        // loadGame must run before observeData, because it replaces the view model's LiveData and
        // observers attached earlier would keep watching the old one that never gets filled.
        // Without an id neither runs, so the language observer is skipped too.
        arguments?.getString("game_id")?.run {
            gameDetailsViewModel.loadGame(this)
            observeData()
        }

        btnPlay.setOnClickListener {
            val url = gameDetailsViewModel.gameLiveData.value?.urlType.orEmpty()
            val gameCode = gameDetailsViewModel.gameLiveData.value?.gameCode.orEmpty()
            openUrl(url, gameCode)
        }

        btnDemo.setOnClickListener {
            val url = gameDetailsViewModel.gameLiveData.value?.demoUrl.orEmpty()
            val gameCode = gameDetailsViewModel.gameLiveData.value?.gameCode.orEmpty()
            openDemo(url, gameCode)
        }
        bindButtonLabels()
        startEntryAnimations()
    }

    private fun observeData() {
        // Observers use viewLifecycleOwner so they stop when the view is destroyed and do not pile
        // up if the view is recreated.
        mainViewModel.getSelectedLanguage().observe(viewLifecycleOwner, Observer {
            bindButtonLabels()
        })
        gameDetailsViewModel.gameLiveData.observe(viewLifecycleOwner, Observer {
            it?.run {
                (activity as? NavigationHostCallbacks)?.setScreenTitle(name)
                AnalyticsLogger.logEvent(context!!, "game_info", Bundle().apply {
                    putString("game_category", id)
                    putString("gameCode", gameCode)
                    putString("name", name)
                })
                // The image height set below is the screen width divided by the configured ratio:
                // a 1080-pixel-wide screen with "1.5" gives 720 pixels, and a non-numeric ratio
                // string would throw when parsed.
                val options = RequestOptions().transforms(FitCenter())
                // Image height follows the screen width and the configured aspect ratio
                imgGame.layoutParams.height = (Resources.getSystem().displayMetrics.widthPixels / resources.getString(R.string.details_aspect_ratio).toFloat()).toInt()
                Glide.with(this@GameDetailsFragment).load(gameInfoThumbnailId?.formatImageUrl()).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(imgGame)
                txtGameName.text = name
                txtGameDescription.text = description?.run { HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                // The listener is replaced on every emission, so it always passes the id and
                // favourite state of the latest game value.
                imgFavorite.setOnClickListener { setFavorite(id, isFavorite) }
                // A true flag shows the filled star; any other value falls through to the outline
                // star.
                when (isFavorite) {
                    true -> Glide.with(this@GameDetailsFragment).load(R.drawable.ic_star_big_filled).apply(options).into(imgFavorite)
                    else -> Glide.with(this@GameDetailsFragment).load(R.drawable.ic_star_big).apply(options).into(imgFavorite)
                }
            }
        })
    }

    private fun bindButtonLabels() {
        btnPlay.text = TranslationManager.translate("game.details.play.button")
        btnDemo.text = TranslationManager.translate("game.details.demo.button")
    }

    private fun startEntryAnimations() {
        val animation = AnimationFactory.loadSlideDownAnimation(context!!)
        // The name and description fade in and become fully opaque only after the image's
        // slide-down ends, while the buttons slide up at the same time as the image.
        animation.doOnAnimationEnd {
            txtGameName.startAnimation(AnimationFactory.loadFadeInAnimation(context!!))
            txtGameDescription.startAnimation(AnimationFactory.loadFadeInAnimation(context!!))
            txtGameName.alpha = 1f
            txtGameDescription.alpha = 1f
        }
        imgGame.startAnimation(animation)
        buttonsLayout.startAnimation(AnimationFactory.loadSlideUpBottomAnimation(context!!))
    }
}
