/*
 * Describes one banner: its identifier, deeplink and the rules attached to it.
 */
package fortuna.vegas.android.banner

data class Banner(
    var bannerId: String,
    var deeplink: String,
    var rules: List<BannerRule>
)
