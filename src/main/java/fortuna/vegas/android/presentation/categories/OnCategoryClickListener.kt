/*
 * Callback for CategoryAdapter taps, passing the category's id and display name.
 */
package fortuna.vegas.android.presentation.categories

/**
 * Tap on a category of the all-categories grid.
 */
interface OnCategoryClickListener {
    fun onCategoryClick(id: String, title: String)
}
