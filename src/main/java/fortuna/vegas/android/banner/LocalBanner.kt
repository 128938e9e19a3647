/*
 * Mutable banner record: id and deeplink are required, and the other three fields may be null.
 */
package fortuna.vegas.android.banner

data class LocalBanner(
    var bannerId: String,
    var deeplink: String,
    var phase: String?,
    var depositCount: Int?,
    var ageVerification: String?
)
