/*
 * XML holder for the one jackpot amount element inside an amount list.
 */
package fortuna.vegas.android.c.b.v.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "amount-list", strict = false)
class AmountList {
    @field:Element
    var jackpotAmount: JackpotAmount? = null
}
