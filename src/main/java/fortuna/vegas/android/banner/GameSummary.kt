/*
 * Plain holder of a game's id, name and image URL; it is not a data class, so equality is by
 * identity.
 */
package fortuna.vegas.android.banner

class GameSummary(
    var id: String,
    var name: String,
    var imageUrl: String
)
