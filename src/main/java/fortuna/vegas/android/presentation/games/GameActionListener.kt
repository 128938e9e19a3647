package fortuna.vegas.android.presentation.games

/**
 * Actions a game list can request: launch, play the demo, set a favorite.
 */
interface GameActionListener {
    fun openUrl(urlType: String, gameCode: String)
    fun openDemo(demoUrl: String, gameCode: String)
    fun setFavorite(gameId: String, favorite: Boolean)
}
