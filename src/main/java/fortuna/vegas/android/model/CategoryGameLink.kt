/*
 * Pairs a category id with a game id; the two-argument constructor leaves id at 0.
 */
package fortuna.vegas.android.model

class CategoryGameLink() {
    var id : Long = 0
    var categoryid : String = ""
    var gameid : String = ""

    constructor(categoryid: String, gameid: String) : this() {
        this.categoryid = categoryid
        this.gameid = gameid
    }

}
