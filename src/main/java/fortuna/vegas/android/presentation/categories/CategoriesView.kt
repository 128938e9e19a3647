/*
 * Shows game categories in a horizontal grid of three rows, under a translated title. The title is
 * set at creation and again whenever the selected language in the shared LanguageViewModel
 * changes, through an observer that stays registered while the view is attached. setData builds
 * the adapter only once and forwards category clicks to the public listener, whose value is read
 * at click time.
 */
package fortuna.vegas.android.presentation.categories

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fortuna.vegas.android.ResourceIds
import fortuna.vegas.android.banner.GameSummary
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.presentation.games.GamesListFragment.SpacingItemDecoration
import fortuna.vegas.android.presentation.main.LanguageViewModel
import fortuna.vegas.android.utils.translations.TranslationManager
import fortuna.vegas.android.utils.px
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.component.KoinComponent

class CategoriesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(
    context,
    attrs,
    defStyle
), KoinComponent {
    private var adapter: CategoryAdapter? = null
    private var spanCount = 3
    var listener: OnCategoryClickListener? = null
    private var dataLoaded = false

    private val viewCache = HashMap<Int, View?>()
    /**
     * context must be a FragmentActivity or construction throws; the view model is obtained
     * through Koin in that activity's scope.
     */
    private val viewModel: LanguageViewModel =
        (context as FragmentActivity).getViewModel(clazz = LanguageViewModel::class)
    private val languageObserver = Observer<String> { refreshTitle() }

    init {
        inflate(context, R.layout.categories_view, this)
        val itemDecoration: RecyclerView.ItemDecoration = SpacingItemDecoration(10.px)
        (findCachedView(ResourceIds.gameCategoriesRecyclerView) as RecyclerView).addItemDecoration(itemDecoration)
        (findCachedView(ResourceIds.gameCategoriesRecyclerView) as RecyclerView).onFlingListener = null
        (findCachedView(ResourceIds.gameCategoriesRecyclerView) as RecyclerView).layoutManager =
            GridLayoutManager(context, spanCount, RecyclerView.HORIZONTAL, false)

        val snapHelper = OffsetSnapHelper(spanCount)
        snapHelper.attachToRecyclerView(findCachedView(ResourceIds.gameCategoriesRecyclerView) as RecyclerView)
        refreshTitle()
        // observeForever is tied to no lifecycle owner: the observer is removed when the view is
        // detached and added again when it is attached, so a view that is gone is not kept.
        viewModel.getSelectedLanguage().observeForever(languageObserver)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // LiveData ignores a second observeForever call with the same observer instance, so this
        // call after the one in init does not register the observer twice.
        viewModel.getSelectedLanguage().observeForever(languageObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewModel.getSelectedLanguage().removeObserver(languageObserver)
    }

    private fun setItemWidth() {
        if (adapter != null) adapter?.setItemWidth(
            (screenWidth - resources.getDimension(R.dimen.homepage_padding).toInt()) / 2
        )
    }

    private fun refreshTitle() {
        (findCachedView(ResourceIds.title) as TextView).text =
            TranslationManager.translate("categories.all.categories")
    }

    private val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    fun setData(categories: List<GameSummary?>) {
        // Only the first call takes effect; later lists are ignored even if they differ.
        if (!dataLoaded) {
            adapter = CategoryAdapter(context, categories)
            (findCachedView(ResourceIds.gameCategoriesRecyclerView) as RecyclerView).adapter = adapter
            // The wrapper reads listener on each click, so the listener can be set either before
            // or after setData.
            adapter?.setClickListener(object : OnCategoryClickListener {
                override fun onCategoryClick(id: String, title: String) {
                    listener?.onCategoryClick(id, title)
                }
            })

            setItemWidth()
            dataLoaded = true
        }
    }

    fun findCachedView(id: Int): View? {
        // Each id is looked up once and cached; an id that finds no view is looked up again on the
        // next call.
        return viewCache.getOrPut(id) { findViewById<View>(id) }
    }
}
