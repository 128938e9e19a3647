package fortuna.vegas.android.c.b.v.response

import fortuna.vegas.android.banner.JackpotTicker

/**
 * step isn't part of this item, so callers supply it. country, highest, name and updated never
 * reach the ticker.
 */
data class JackpotTickersThirdPartyResponseItem(
    var amount: Double,
    val country: String,
    val game: String,
    val highest: Boolean,
    val name: String,
    val provider: String,
    val updated: Int
){
    // The provider name is used as the ticker's game as well
    fun toLocalTicker(step: Double) : JackpotTicker {
        return JackpotTicker(
            code = provider,
            provider = provider,
            amount = amount,
            step = step
        )
    }

}
