/*
 * Runs a game search screen in which each edit of the text field sends the query to
 * SearchViewModel.filterItems. The filteredGames observer drops categories that have no games and
 * then shows either the result list or a no-result group. Whenever the games source emits, the
 * current query is run again so the results follow the new data. The fragment clears host
 * navigation while it is shown and unlocks it on detach. It attaches the field to a
 * WindowViewModel on creation and hands over the focused window token on destroy. Tapping a result
 * opens a child fragment, a game URL or a favorite toggle through BaseGameFragment helpers, and
 * the labels are refreshed on every language change.
 */
package fortuna.vegas.android.search

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fortuna.vegas.android.BaseGameFragment
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.banner.CategoryWrapper
import fortuna.vegas.android.presentation.games.CategoryAdapter
import fortuna.vegas.android.presentation.games.GameCategoryListener
import fortuna.vegas.android.presentation.games.GamesListFragment
import fortuna.vegas.android.presentation.main.LanguageViewModel
import fortuna.vegas.android.presentation.main.MainCallbacks
import fortuna.vegas.android.gamedetails.GameDetailsFragment
import fortuna.vegas.android.navigation.Navigator
import fortuna.vegas.android.navigation.NavigationHostCallbacks
import fortuna.vegas.android.utils.dpToPx
import fortuna.vegas.android.utils.firebase.AnalyticsLogger
import fortuna.vegas.android.utils.keyboard.WindowViewModel
import fortuna.vegas.android.utils.setOnTextChanged
import fortuna.vegas.android.utils.setVerticalDivider
import fortuna.vegas.android.utils.smoothSnapToPosition
import fortuna.vegas.android.utils.translations.TranslationManager
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchFragment : BaseGameFragment(), GameCategoryListener, MainCallbacks {

    companion object {
        fun newInstance(): SearchFragment {
            return SearchFragment()
        }
    }

    /**
     * An empty query never reaches the ViewModel. For example, "" shows the no-result group and
     * hides the list at once, so clearing the field shows the empty state rather than all games. A
     * query such as "ro" calls filterItems, and submitGames decides visibility later.
     */
    private fun submitQuery(query: String) {
        if (query.isNotEmpty()) searchViewModel.filterItems(query)
        else {
            requireView().findViewById<Group>(R.id.groupNoResult).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).visibility = View.GONE
        }
    }

    /**
     * Callers pass only non-empty categories. For example, three categories of which two have no
     * games arrive as one, so the list is shown.
     */
    private fun submitGames(games: List<CategoryWrapper>) {
        if (games.isNotEmpty()) {
            requireView().findViewById<Group>(R.id.groupNoResult).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).visibility = View.VISIBLE
            resultsAdapter.setCategories(games)
        } else {
            requireView().findViewById<Group>(R.id.groupNoResult).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).visibility = View.GONE
        }
    }

    /**
     * Called once when the view is created and again each time the selected language emits.
     */
    private fun refreshLabels() {

        requireView().findViewById<EditText>(R.id.searchEditText)
                .hint = TranslationManager.getTranslation("search.hint")

        requireView().findViewById<TextView>(R.id.noResultText)
                .text = TranslationManager.getTranslation("search.no.result")

    }

    /**
     * Set in onCreateView and cleared in onDestroyView; it marks whether a view currently exists.
     */
    private var rootView: View? = null

    /**
     * Scoped to this fragment through Koin, unlike mainViewModel, which is shared with the
     * activity so language changes reach every screen.
     */
    private val searchViewModel by viewModel<SearchViewModel>()
    private val keyboardViewModel by viewModel<WindowViewModel>()
    /**
     * Created once per fragment instance with this fragment as its listener, so it outlives each
     * view and is detached from the RecyclerView in onDestroyView.
     */
    private val resultsAdapter = CategoryAdapter(this, true)

    private val mainViewModel by sharedViewModel<LanguageViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
                .also {
                    rootView = it
                }
    }

    /**
     * Hands the window token of the activity's focused view, if there is one, to
     * keyboardViewModel. Without a focused view, nothing is passed.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.let {
            it.currentFocus?.run {
                windowToken?.let { token ->
                    keyboardViewModel.attachWindowToken(token)
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView?.let {
            // Removing the adapter unregisters the RecyclerView from it, so the long-lived adapter
            // stops referencing the destroyed view.
            requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).adapter = null

            rootView = null
        }
    }

    /**
     * Counterpart to clearNavigation in onViewCreated.
     */
    override fun onDetach() {
        super.onDetach()
        (activity as? NavigationHostCallbacks)?.onNavigationUnlocked()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsLogger.logScreen(activity, "search")


        // Observing with viewLifecycleOwner removes the observer along with the view, so
        // requireView() inside submitGames is not reached after the view is gone. A null list is
        // ignored.
        searchViewModel.filteredGames
                .observe(viewLifecycleOwner, Observer { items ->
                    items?.run {
                        submitGames(filterNot { category -> category.games.isEmpty() }.toList())
                    }

                })


        // The emitted value is ignored; only the current field text is re-submitted against the
        // updated data.
        searchViewModel.games
                .observe(viewLifecycleOwner, Observer { _ ->
                    submitQuery(requireView().findViewById<EditText>(R.id.searchEditText).text.toString())
                })

        (activity as? NavigationHostCallbacks)?.run {
            clearNavigation()
        }
        // Focuses the field and attaches it to keyboardViewModel so the keyboard can be handled
        // for it.
        requireView().findViewById<EditText>(R.id.searchEditText).run {
            requestFocus()
            keyboardViewModel.attachView(this)
        }

        setupRecycler()

        requireView().findViewById<EditText>(R.id.searchEditText).setOnTextChanged {
            submitQuery(it)
        }

        // Tapping the header scrolls the results back to the first item.
        requireView().findViewById<Toolbar>(R.id.search_header).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.searchRecyclerView)?.run {
                smoothSnapToPosition(0)
            }
        }

        // Going back does nothing unless the activity is a Navigator.
        requireView().findViewById<ImageView>(R.id.search_back).setOnClickListener {
            (activity as? Navigator)?.run {
                goBackChild()
            }
        }

        // Clears the query when the trailing icon of the search field is tapped
        requireView().findViewById<EditText>(R.id.searchEditText).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                requireView().findViewById<EditText>(R.id.searchEditText).let {
                    // compoundDrawables is ordered left, top, right, bottom, so index 2 is the
                    // trailing icon.
                    val drawableEnd = it.compoundDrawables[2]
                    // Counts a tap as a hit when it falls within the icon width plus 20dp of the
                    // right edge. For example, with right = 1000, a 48px icon and 20dp = 60px at
                    // density 3, any rawX of 892 or more clears the text, which also triggers
                    // submitQuery("").
                    if (event.rawX >= (it.right - drawableEnd.bounds.width() - 20.dpToPx())) {
                        it.text.clear()
                    }
                }
            }
            // Returning false lets the EditText still handle the touch itself, such as placing the
            // cursor.
            false
        }

        // Sets the labels right away. The observer below may call refreshLabels again as soon as
        // it is registered if the language already has a value.
        refreshLabels()

        mainViewModel.getSelectedLanguage().observe(viewLifecycleOwner, Observer {
            refreshLabels()
        })

    }

    /**
     * The category name is not used; only the id is passed to the child list.
     */
    override fun openCategory(id: String, name: String) {
        showChildFragment(GamesListFragment.newInstance(id))
    }

    override fun openGameDetails(gameId: String) {
        showChildFragment(GameDetailsFragment.newInstance(gameId))
    }

    /**
     * Delegates to BaseGameFragment.openUrl.
     */
    override fun openGameUrl(urlType: String, gameCode: String) {
        openUrl(urlType, gameCode)
    }

    /**
     * Delegates to BaseGameFragment.setFavorite.
     */
    override fun toggleFavorite(gameId: String, isFavorite: Boolean) {
        setFavorite(gameId, isFavorite)
    }


    /**
     * Configures a vertical list with an entry animation, a divider and 10dp bottom spacing, and
     * then attaches the shared adapter.
     */
    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).run {

            layoutAnimation = AnimationUtils.loadLayoutAnimation(this@SearchFragment.context, R.anim.layout_anim)
            layoutManager = LinearLayoutManager(this@SearchFragment.context, LinearLayoutManager.VERTICAL, false)

            setVerticalDivider(40)
            addItemDecoration(SpacingItemDecoration(10.dpToPx()))

            adapter = resultsAdapter
        }
    }

    /**
     * Adds the given spacing in pixels below every item, including the last one.
     */
    class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            outRect.bottom = spacing
        }
    }
}
