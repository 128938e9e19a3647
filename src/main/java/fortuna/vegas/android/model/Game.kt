/*
 * Describes one game from JSON; strings besides id are nullable, and the JSON key "new" maps to
 * newGame.
 */
package fortuna.vegas.android.model

import com.google.gson.annotations.SerializedName

class Game(var id: String, var name: String?, var description: String?, var verticalThumbnailId: String?,
           var horizontalThumbnailId: String?, var gameInfoThumbnailId: String?, var linkToInstructionsPage: String?,
           var gameCode: String?, var jackpotCode: String?, var urlType: String?, var demoUrl: String?,
           var isFavorite: Boolean, var hot: Boolean, @SerializedName("new") var newGame: Boolean, var popular: Boolean) {

    /**
     * Builds a game with empty strings and every flag false.
     */
    constructor() : this("", "", "", "", "", "", "", "","","","",
        false,false,false,false)
}
