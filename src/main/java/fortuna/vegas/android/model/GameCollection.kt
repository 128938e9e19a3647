/*
 * Describes a game collection that lists its member game ids.
 */
package fortuna.vegas.android.model

class GameCollection(var id : String, var gameCode : String?, var name : String?, var imageUrl : String?,
                     var gameDemoUrl : String?, var favourite : Boolean, var gameIds : List<String>) {

    /**
     * Defaults are empty strings, not favourite and an empty id list.
     */
    constructor() : this("", "", "", "", "", false, listOf())
}
