/*
 * Wraps a game id with a numeric id; the one-argument constructor sets id 0.
 */
package fortuna.vegas.android.model

class GameReference(var id : Int, var gameId: String?) {
    constructor(gameid: String) : this(0,  gameid)
}
