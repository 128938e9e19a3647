/*
 * Turns banners into flat LocalBanner records, copying each banner's id and deeplink next to the
 * fields of one of its rules.
 */
package fortuna.vegas.android.banner

// One entry per rule of every banner
fun flatTransform(banners: List<Banner>?): List<LocalBanner> {
    // A null list yields an empty list, and a banner with no rules adds nothing.
    return banners?.flatMap { banner ->
        banner.rules.map { rule ->
            LocalBanner(
                bannerId = banner.bannerId,
                deeplink = banner.deeplink,
                phase = rule.phase,
                depositCount = rule.depositCount,
                ageVerification = rule.ageVerification
            )
        }
    } ?: emptyList()
}
