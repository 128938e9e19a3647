/*
 * Root of the jackpot XML feed. It holds the request attributes, one casinodata element and a list
 * of gamedata elements, and each of those elements can produce a ticker through toLocalTicker.
 */
package fortuna.vegas.android.c.b.v.response

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "request", strict = false)
class JackpotRequest {
    @field:Attribute
    var casino: String? = null

    @field:Attribute
    var info: String? = null

    @field:Attribute
    var currency: String? = null

    @field:Attribute
    var execInterval = -1L

    @field:Attribute
    var startTimestamp: String? = null

    @field:Element
    var casinoData: CasinoData? = null

    @field:ElementList
    var gameData: MutableList<GameData>? = null
}
