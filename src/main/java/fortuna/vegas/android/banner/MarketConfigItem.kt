/*
 * Read-only market settings: six Boolean flags, a currency string and a Banner list; data-class
 * equality compares all eight properties.
 */
package fortuna.vegas.android.banner

data class MarketConfigItem(
    val loggedTimeDialog: Boolean,
    val footer: Boolean,
    val responsibleMessage: Boolean,
    val demoButton: Boolean,
    val jackpotTickers: Boolean,
    val sportAccountHeader: Boolean,
    val marketCurrency: String,
    val banners: List<Banner>,
)
