/*
 * Pairs a game collection with its list of games; the games list can be replaced later.
 */
package fortuna.vegas.android.banner

import fortuna.vegas.android.model.Game
import fortuna.vegas.android.model.GameCollection

data class CategoryWrapper(val category: GameCollection, var games: List<Game>)
