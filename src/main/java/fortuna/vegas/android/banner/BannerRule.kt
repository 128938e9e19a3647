/*
 * One rule of a banner; phase, deposit count and age verification may each be null.
 */
package fortuna.vegas.android.banner

data class BannerRule(
    var phase: String?,
    var depositCount: Int?,
    var ageVerification: String?
)
