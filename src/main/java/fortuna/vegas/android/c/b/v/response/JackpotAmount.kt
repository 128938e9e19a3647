/*
 * Maps one amount XML element: its text becomes the numeric value, step is a numeric attribute,
 * and the other attributes stay as strings.
 */
package fortuna.vegas.android.c.b.v.response

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "amount", strict = false)
class JackpotAmount {
    @field:Attribute
    var pos: String? = null

    @field:Text
    var value = 0.0

    @field:Attribute
    var currency: String? = null

    @field:Attribute
    var step = 0.0

    @field:Attribute
    var guaranteedHitAmount: String? = null

    @field:Attribute
    var instanceCode: String? = null

    @field:Attribute
    var sign: String? = null

    @field:Attribute
    var wins: String? = null
}
