/*
 * Callbacks a category row sends up: launch, details, favorite, open category.
 */
package fortuna.vegas.android.presentation.games

interface GameCategoryListener {
    fun openGameUrl(urlType: String, gameCode: String)
    fun openGameDetails(gameId: String)
    fun toggleFavorite(gameId: String, favorite: Boolean)
    fun openCategory(id: String, name: String)
}
