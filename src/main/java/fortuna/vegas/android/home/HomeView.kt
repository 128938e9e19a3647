/*
 * Callbacks the home list uses to ask its host for navigation, favorites, game launches and
 * rating-banner actions.
 */
package fortuna.vegas.android.home

interface HomeView {
    fun refreshGames()
    fun openGameUrl(urlType: String, gameCode: String)
    fun setGameFavorite(gameId: String, favorite: Boolean)
    fun openExternalLink(url: String?)
    fun openCategory(id: String, title: String)
    fun openGameDetails(gameId: String)
    fun openInternalUrl(url: String)
    fun openRateApp()
}
