/*
 * Maps a casinodata XML element: the winc, timestamp and casino attributes stay as strings, and
 * one amount list is nested inside.
 */
package fortuna.vegas.android.c.b.v.response

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "casinodata", strict = false)
class CasinoData {
    @field:Attribute
    var winc: String? = null

    @field:Attribute
    var timestamp: String? = null

    @field:Attribute
    var casino: String? = null

    @field:Element
    var amountList: AmountList? = null
}
