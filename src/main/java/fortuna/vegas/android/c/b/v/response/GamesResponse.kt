/*
 * Games list together with the game collections returned as categories.
 */
package fortuna.vegas.android.c.b.v.response

import fortuna.vegas.android.model.Game
import fortuna.vegas.android.model.GameCollection

class GamesResponse(val games:List<Game>, val categories:List<GameCollection>)
