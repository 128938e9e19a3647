package fortuna.vegas.android.presentation.games

/**
 * Actions a game list can request: launch, open a category, set a favorite.
 */
interface GameActionListener {
    fun openUrl(urlType: String, gameCode: String)
    fun openCategory(id: String, name: String)
    fun setFavorite(gameId: String, favorite: Boolean)
}
