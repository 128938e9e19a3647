/*
 * Three callbacks: open a game URL by type and code, set a favourite flag, or open a game by id.
 */
package fortuna.vegas.android.presentation.games

/**
 * Implemented by GamesListFragment and handed to GamesAdapter as the per-item action callback.
 */
interface GameTileListener {
    fun openGameUrl(urlType: String, gameCode: String)
    fun setGameFavorite(gameId: String, isFavorite: Boolean)
    fun openGameById(gameId: String)
}
