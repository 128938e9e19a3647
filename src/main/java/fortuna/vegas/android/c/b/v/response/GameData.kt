/*
 * Maps a gamedata XML element and turns it into a JackpotTicker. toLocalTicker reads the nested
 * jackpot amount and passes it, with this element's timestamp, to advanceValue. It then builds a
 * ticker whose code is the game attribute and whose provider is fixed to playtech.
 */
package fortuna.vegas.android.c.b.v.response

import fortuna.vegas.android.banner.JackpotTicker
import fortuna.vegas.android.utils.advanceValue
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/*
    // GameData blocks arrive in an XML file.
    // This class is parsed via the Simple XML library as part of a JackpotRequest.
    */

@Root(name = "gamedata", strict = false)
class GameData {
    @field:Attribute
    var winc: String? = null

    @field:Attribute
    var game: String? = null

    @field:Attribute
    var timestamp = 0L

    @field:Attribute
    var local: String? = null

    @field:Attribute
    var gameGroup: String? = null

    @field:Element
    var amountList: AmountList? = null

    fun toLocalTicker() : JackpotTicker {

        val jackpotAmount = amountList?.jackpotAmount

        // Inside apply, timestamp still resolves to this GameData's Long timestamp, because
        // JackpotAmount has no field of that name.
        jackpotAmount?.apply {
            advanceValue(jackpotAmount, timestamp)
        }

        // advanceValue has already run, so value and step are read after it. A missing amount list
        // gives amount 0.0 and step 0.0, and a missing game gives an empty code.
        return JackpotTicker(
            code = game.orEmpty(),
            provider = "playtech",
            amount =  jackpotAmount?.value ?: 0.0,
            step = jackpotAmount?.step ?: 0.0
        )
    }
}
